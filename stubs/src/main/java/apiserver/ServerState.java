// Stand-in for the app's API server (loopback, in-memory), written for this project: the state the
// areas share (accounts and their tokens, the SMS codes sent, the start options).
package apiserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerState {

    static final class Account {
        final String uid;
        final String name;
        final String phone;
        final String countryCode;

        Account(String uid, String name, String phone, String countryCode) {
            this.uid = uid;
            this.name = name;
            this.phone = phone;
            this.countryCode = countryCode;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final int privacyVersion;
    /** By the mobile as the client sends it, "86:13800000000". */
    final Map<String, Account> accountsByMobile = new HashMap<>();
    /** Live tokens; a revoked token is removed. */
    final Map<String, Account> accountsByToken = new HashMap<>();
    /** The last SMS code sent to each mobile, also after it was used (read by tests). */
    final Map<String, String> lastSmsCodes = new ConcurrentHashMap<>();

    ServerState(int privacyVersion) {
        this.privacyVersion = privacyVersion;
    }

    /** The account whose live token the request carries in Authorization, or null. */
    Account caller(ApiRequest request) {
        String token = request.token();
        return token == null ? null : accountsByToken.get(token);
    }

    String issueToken(Account account) {
        String token = randomHex(16);
        accountsByToken.put(token, account);
        return token;
    }

    static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String randomKey(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
