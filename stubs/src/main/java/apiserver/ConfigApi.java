// Stand-in for the app's API server (loopback, in-memory), written for this project: global config.
package apiserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class ConfigApi implements Api {

    private final ServerState state;

    ConfigApi(ServerState state) {
        this.state = state;
    }

    @Override
    public void register(Routes routes) {
        // GlobalConfigRequest: data {privacy_version: int}, the start option --privacy-version.
        routes.add("GET", "/config/get_global_config", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("privacy_version", state.privacyVersion);
            return data;
        });
    }
}
