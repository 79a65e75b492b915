/*
 * Builds, once at class load, the list of countries and regions for the phone-code picker from a
 * pipe-separated table. Each row becomes a PhoneCodeModel, filed under the upper-cased first
 * letter of its pinyin, and a second pass picks out the hot group by short code. Both collections
 * are static and are filled before any method can run, so the singleton and the static getters
 * read the same finished data. Nothing here changes them after loading, and callers get the
 * collections themselves, not copies.
 */
package com.velmetia.video.utils;

import com.velmetia.video.business.city.model.PhoneCodeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The countries and regions the phone-code picker offers, with their calling codes (digits, no
 * "+"), ISO short codes, full pinyin and English names, grouped by the first letter of the pinyin.
 * "其他国家" stands for any country not listed: login turns it into the "00" prefix, where the
 * user types the country code with the number.
 */
public class PhoneCodeUtils {

    /**
     * 中文名|English name|short code|calling code|pinyin, in pinyin order.
     */
    private static final String[] TABLE = {
            "阿尔巴尼亚|Albania|AL|355|aerbaniya",
            "阿尔及利亚|Algeria|DZ|213|aerjiliya",
            "阿富汗|Afghanistan|AF|93|afuhan",
            "阿根廷|Argentina|AR|54|agenting",
            "爱尔兰|Ireland|IE|353|aierlan",
            "埃及|Egypt|EG|20|aiji",
            "埃塞俄比亚|Ethiopia|ET|251|aisaiebiya",
            "爱沙尼亚|Estonia|EE|372|aishaniya",
            "阿联酋|United Arab Emirates|AE|971|alianqiu",
            "阿鲁巴|Aruba|AW|297|aluba",
            "阿曼|Oman|OM|968|aman",
            "安道尔|Andorra|AD|376|andaoer",
            "安哥拉|Angola|AO|244|angela",
            "安圭拉|Anguilla|AI|1264|anguila",
            "安提瓜和巴布达|Antigua and Barbuda|AG|1268|antiguahebabuda",
            "澳大利亚|Australia|AU|61|aodaliya",
            "奥地利|Austria|AT|43|aodili",
            "阿塞拜疆|Azerbaijan|AZ|994|asaibaijiang",
            "巴巴多斯|Barbados|BB|1246|babaduosi",
            "巴布亚新几内亚|Papua New Guinea|PG|675|babuyaxinjineiya",
            "巴哈马|Bahamas|BS|1242|bahama",
            "白俄罗斯|Belarus|BY|375|baieluosi",
            "百慕大|Bermuda|BM|1441|baimuda",
            "巴基斯坦|Pakistan|PK|92|bajisitan",
            "巴拉圭|Paraguay|PY|595|balagui",
            "巴勒斯坦|Palestine|PS|970|balesitan",
            "巴林|Bahrain|BH|973|balin",
            "巴拿马|Panama|PA|507|banama",
            "保加利亚|Bulgaria|BG|359|baojialiya",
            "巴西|Brazil|BR|55|baxi",
            "北马其顿|North Macedonia|MK|389|beimaqidun",
            "贝宁|Benin|BJ|229|beining",
            "比利时|Belgium|BE|32|bilishi",
            "秘鲁|Peru|PE|51|bilu",
            "冰岛|Iceland|IS|354|bingdao",
            "博茨瓦纳|Botswana|BW|267|bociwana",
            "波多黎各|Puerto Rico|PR|1787|boduolige",
            "波兰|Poland|PL|48|bolan",
            "玻利维亚|Bolivia|BO|591|boliweiya",
            "伯利兹|Belize|BZ|501|bolizi",
            "波斯尼亚和黑塞哥维那|Bosnia and Herzegovina|BA|387|bosiniyaheheisaigeweina",
            "不丹|Bhutan|BT|975|budan",
            "布基纳法索|Burkina Faso|BF|226|bujinafasuo",
            "布隆迪|Burundi|BI|257|bulongdi",
            "朝鲜|North Korea|KP|850|chaoxian",
            "赤道几内亚|Equatorial Guinea|GQ|240|chidaojineiya",
            "丹麦|Denmark|DK|45|danmai",
            "德国|Germany|DE|49|deguo",
            "东帝汶|Timor-Leste|TL|670|dongdiwen",
            "多哥|Togo|TG|228|duoge",
            "多米尼加|Dominican Republic|DO|1809|duominijia",
            "多米尼克|Dominica|DM|1767|duominike",
            "厄瓜多尔|Ecuador|EC|593|eguaduoer",
            "厄立特里亚|Eritrea|ER|291|eliteliya",
            "俄罗斯|Russia|RU|7|eluosi",
            "法国|France|FR|33|faguo",
            "法罗群岛|Faroe Islands|FO|298|faluoqundao",
            "梵蒂冈|Vatican City|VA|39|fandigang",
            "法属波利尼西亚|French Polynesia|PF|689|fashubolinixiya",
            "法属圭亚那|French Guiana|GF|594|fashuguiyana",
            "斐济|Fiji|FJ|679|feiji",
            "菲律宾|Philippines|PH|63|feilvbin",
            "芬兰|Finland|FI|358|fenlan",
            "佛得角|Cape Verde|CV|238|fodejiao",
            "冈比亚|Gambia|GM|220|gangbiya",
            "刚果（布）|Republic of the Congo|CG|242|gangguobu",
            "刚果（金）|Democratic Republic of the Congo|CD|243|gangguojin",
            "格陵兰|Greenland|GL|299|gelinglan",
            "格林纳达|Grenada|GD|1473|gelinnada",
            "格鲁吉亚|Georgia|GE|995|gelujiya",
            "哥伦比亚|Colombia|CO|57|gelunbiya",
            "哥斯达黎加|Costa Rica|CR|506|gesidalijia",
            "瓜德罗普|Guadeloupe|GP|590|guadeluopu",
            "关岛|Guam|GU|1671|guandao",
            "古巴|Cuba|CU|53|guba",
            "圭亚那|Guyana|GY|592|guiyana",
            "海地|Haiti|HT|509|haidi",
            "韩国|South Korea|KR|82|hanguo",
            "哈萨克斯坦|Kazakhstan|KZ|7|hasakesitan",
            "黑山|Montenegro|ME|382|heishan",
            "荷兰|Netherlands|NL|31|helan",
            "洪都拉斯|Honduras|HN|504|hongdulasi",
            "加纳|Ghana|GH|233|jiana",
            "加拿大|Canada|CA|1|jianada",
            "柬埔寨|Cambodia|KH|855|jianpuzhai",
            "加蓬|Gabon|GA|241|jiapeng",
            "吉布提|Djibouti|DJ|253|jibuti",
            "捷克|Czech Republic|CZ|420|jieke",
            "吉尔吉斯斯坦|Kyrgyzstan|KG|996|jierjisisitan",
            "基里巴斯|Kiribati|KI|686|jilibasi",
            "津巴布韦|Zimbabwe|ZW|263|jinbabuwei",
            "几内亚|Guinea|GN|224|jineiya",
            "几内亚比绍|Guinea-Bissau|GW|245|jineiyabishao",
            "开曼群岛|Cayman Islands|KY|1345|kaimanqundao",
            "喀麦隆|Cameroon|CM|237|kamailong",
            "卡塔尔|Qatar|QA|974|kataer",
            "克罗地亚|Croatia|HR|385|keluodiya",
            "科摩罗|Comoros|KM|269|kemoluo",
            "肯尼亚|Kenya|KE|254|kenniya",
            "科特迪瓦|Cote d'Ivoire|CI|225|ketediwa",
            "科威特|Kuwait|KW|965|keweite",
            "库克群岛|Cook Islands|CK|682|kukequndao",
            "莱索托|Lesotho|LS|266|laisuotuo",
            "老挝|Laos|LA|856|laowo",
            "拉脱维亚|Latvia|LV|371|latuoweiya",
            "黎巴嫩|Lebanon|LB|961|libanen",
            "利比里亚|Liberia|LR|231|libiliya",
            "利比亚|Libya|LY|218|libiya",
            "列支敦士登|Liechtenstein|LI|423|liezhidunshideng",
            "立陶宛|Lithuania|LT|370|litaowan",
            "留尼汪|Reunion|RE|262|liuniwang",
            "罗马尼亚|Romania|RO|40|luomaniya",
            "卢森堡|Luxembourg|LU|352|lusenbao",
            "卢旺达|Rwanda|RW|250|luwangda",
            "马达加斯加|Madagascar|MG|261|madajiasijia",
            "马尔代夫|Maldives|MV|960|maerdaifu",
            "马耳他|Malta|MT|356|maerta",
            "马来西亚|Malaysia|MY|60|malaixiya",
            "马拉维|Malawi|MW|265|malawei",
            "马里|Mali|ML|223|mali",
            "毛里求斯|Mauritius|MU|230|maoliqiusi",
            "毛里塔尼亚|Mauritania|MR|222|maolitaniya",
            "马绍尔群岛|Marshall Islands|MH|692|mashaoerqundao",
            "马提尼克|Martinique|MQ|596|matinike",
            "美国|United States|US|1|meiguo",
            "美属萨摩亚|American Samoa|AS|1684|meishusamoya",
            "美属维尔京群岛|United States Virgin Islands|VI|1340|meishuweierjingqundao",
            "蒙古|Mongolia|MN|976|menggu",
            "孟加拉国|Bangladesh|BD|880|mengjialaguo",
            "蒙特塞拉特|Montserrat|MS|1664|mengtesailate",
            "缅甸|Myanmar|MM|95|miandian",
            "密克罗尼西亚|Micronesia|FM|691|mikeluonixiya",
            "摩尔多瓦|Moldova|MD|373|moerduowa",
            "摩洛哥|Morocco|MA|212|moluoge",
            "摩纳哥|Monaco|MC|377|monage",
            "莫桑比克|Mozambique|MZ|258|mosangbike",
            "墨西哥|Mexico|MX|52|moxige",
            "纳米比亚|Namibia|NA|264|namibiya",
            "南非|South Africa|ZA|27|nanfei",
            "南苏丹|South Sudan|SS|211|nansudan",
            "瑙鲁|Nauru|NR|674|naolu",
            "尼泊尔|Nepal|NP|977|niboer",
            "尼加拉瓜|Nicaragua|NI|505|nijialagua",
            "尼日尔|Niger|NE|227|nirier",
            "尼日利亚|Nigeria|NG|234|niriliya",
            "挪威|Norway|NO|47|nuowei",
            "帕劳|Palau|PW|680|palao",
            "葡萄牙|Portugal|PT|351|putaoya",
            "其他国家|Other Countries||00|qitaguojia",
            "日本|Japan|JP|81|riben",
            "瑞典|Sweden|SE|46|ruidian",
            "瑞士|Switzerland|CH|41|ruishi",
            "萨尔瓦多|El Salvador|SV|503|saerwaduo",
            "塞尔维亚|Serbia|RS|381|saierweiya",
            "塞拉利昂|Sierra Leone|SL|232|sailaliang",
            "塞内加尔|Senegal|SN|221|saineijiaer",
            "塞浦路斯|Cyprus|CY|357|saipulusi",
            "塞舌尔|Seychelles|SC|248|saisheer",
            "萨摩亚|Samoa|WS|685|samoya",
            "沙特阿拉伯|Saudi Arabia|SA|966|shatealabo",
            "圣多美和普林西比|Sao Tome and Principe|ST|239|shengduomeihepulinxibi",
            "圣基茨和尼维斯|Saint Kitts and Nevis|KN|1869|shengjiciheniweisi",
            "圣卢西亚|Saint Lucia|LC|1758|shengluxiya",
            "圣马力诺|San Marino|SM|378|shengmalinuo",
            "圣文森特和格林纳丁斯|Saint Vincent and the Grenadines|VC|1784|shengwensentehegelinnadingsi",
            "斯里兰卡|Sri Lanka|LK|94|sililanka",
            "斯洛伐克|Slovakia|SK|421|siluofake",
            "斯洛文尼亚|Slovenia|SI|386|siluowenniya",
            "斯威士兰|Eswatini|SZ|268|siweishilan",
            "苏丹|Sudan|SD|249|sudan",
            "苏里南|Suriname|SR|597|sulinan",
            "所罗门群岛|Solomon Islands|SB|677|suoluomenqundao",
            "索马里|Somalia|SO|252|suomali",
            "泰国|Thailand|TH|66|taiguo",
            "塔吉克斯坦|Tajikistan|TJ|992|tajikesitan",
            "汤加|Tonga|TO|676|tangjia",
            "坦桑尼亚|Tanzania|TZ|255|tansangniya",
            "特克斯和凯科斯群岛|Turks and Caicos Islands|TC|1649|tekesihekaikesiqundao",
            "特立尼达和多巴哥|Trinidad and Tobago|TT|1868|telinidaheduobage",
            "土耳其|Turkey|TR|90|tuerqi",
            "土库曼斯坦|Turkmenistan|TM|993|tukumansitan",
            "突尼斯|Tunisia|TN|216|tunisi",
            "图瓦卢|Tuvalu|TV|688|tuwalu",
            "瓦利斯和富图纳|Wallis and Futuna|WF|681|walisihefutuna",
            "瓦努阿图|Vanuatu|VU|678|wanuatu",
            "危地马拉|Guatemala|GT|502|weidimala",
            "委内瑞拉|Venezuela|VE|58|weineiruila",
            "文莱|Brunei|BN|673|wenlai",
            "乌干达|Uganda|UG|256|wuganda",
            "乌克兰|Ukraine|UA|380|wukelan",
            "乌拉圭|Uruguay|UY|598|wulagui",
            "乌兹别克斯坦|Uzbekistan|UZ|998|wuzibiekesitan",
            "西班牙|Spain|ES|34|xibanya",
            "希腊|Greece|GR|30|xila",
            "新加坡|Singapore|SG|65|xinjiapo",
            "新喀里多尼亚|New Caledonia|NC|687|xinkaliduoniya",
            "新西兰|New Zealand|NZ|64|xinxilan",
            "匈牙利|Hungary|HU|36|xiongyali",
            "叙利亚|Syria|SY|963|xuliya",
            "牙买加|Jamaica|JM|1876|yamaijia",
            "亚美尼亚|Armenia|AM|374|yameiniya",
            "也门|Yemen|YE|967|yemen",
            "意大利|Italy|IT|39|yidali",
            "伊拉克|Iraq|IQ|964|yilake",
            "伊朗|Iran|IR|98|yilang",
            "印度|India|IN|91|yindu",
            "印度尼西亚|Indonesia|ID|62|yindunixiya",
            "英国|United Kingdom|GB|44|yingguo",
            "英属维尔京群岛|British Virgin Islands|VG|1284|yingshuweierjingqundao",
            "以色列|Israel|IL|972|yiselie",
            "约旦|Jordan|JO|962|yuedan",
            "越南|Vietnam|VN|84|yuenan",
            "赞比亚|Zambia|ZM|260|zanbiya",
            "乍得|Chad|TD|235|zhade",
            "直布罗陀|Gibraltar|GI|350|zhibuluotuo",
            "智利|Chile|CL|56|zhili",
            "中非|Central African Republic|CF|236|zhongfei",
            "中国|China|CN|86|zhongguo",
            "中国澳门|Macao|MO|853|zhongguoaomen",
            "中国台湾|Taiwan|TW|886|zhongguotaiwan",
            "中国香港|Hong Kong|HK|852|zhongguoxianggang",
    };

    /**
     * Short codes of the "热门" group, in display order.
     */
    private static final String[] HOT = {"CN", "HK", "MO", "TW", "US", "CA", "GB", "JP", "KR", "AU", "SG", "MY"};

    /**
     * Maps each index letter to its entries. This field and the next must stay above the static
     * block: static initializers run top to bottom, and reading a static field before its
     * declaration does not compile. A LinkedHashMap keeps letters in the order of their first row,
     * so with TABLE in pinyin order the keys run A, B, C upward. It holds only letters that some
     * pinyin starts with, and this table has none for I, O, U or V.
     */
    private static final Map<String, List<PhoneCodeModel>> PHONE_CODE_MAP = new LinkedHashMap<>();
    /**
     * The hot entries in HOT's order, starting with CN, HK, MO and TW. Each is the same
     * PhoneCodeModel object that is filed in PHONE_CODE_MAP, not a second one.
     */
    private static final List<PhoneCodeModel> HOT_COUNTRY = new ArrayList<>();

    static {
        // Used only while loading. It is keyed by short code because calling codes repeat (1 for
        // CA and US, 7 for RU and KZ, 39 for VA and IT), so a calling-code key would lose entries.
        // A repeated short code would likewise keep only its last row.
        Map<String, PhoneCodeModel> byShortCode = new HashMap<>();
        for (int i = 0; i < TABLE.length; i++) {
            // split takes a regex, so the pipe must be escaped; an unescaped "|" matches between
            // every pair of characters and would break the row into single characters. Empty
            // fields inside a row are kept and only trailing ones are dropped, so the 其他国家 row
            // still yields five fields, with its empty short code at row[2].
            String[] row = TABLE[i].split("\\|");
            // The row number is the entry's id, which PhoneCodeModel.equals compares.
            PhoneCodeModel model = new PhoneCodeModel(row[0], row[1], String.valueOf(i + 1), row[3], row[2], row[4]);
            // row[4] must be non-empty, because substring(0, 1) throws on an empty pinyin. Any
            // exception in this block fails class initialisation and leaves PhoneCodeUtils
            // unusable for the rest of the process. Example: "阿尔巴尼亚|Albania|AL|355|aerbaniya"
            // gives letter "A" and id "1", and it is the first entry in group A.
            String letter = row[4].substring(0, 1).toUpperCase();
            List<PhoneCodeModel> group = PHONE_CODE_MAP.get(letter);
            // The first row with a given letter creates its list. Later rows with that letter
            // append to the same list, even if rows for other letters come between them.
            if (group == null) {
                group = new ArrayList<>();
                PHONE_CODE_MAP.put(letter, group);
            }
            // Rows keep table order inside a group, so each group is in pinyin order.
            group.add(model);
            byShortCode.put(row[2], model);
        }
        // Runs after every row has been indexed, so a hot code is found wherever its row sits in
        // the table.
        for (String shortCode : HOT) {
            // A HOT code with no matching row would add null, since HashMap.get returns null for a
            // missing key; every code in HOT currently has a row. Example: "CN" finds the 中国 row,
            // calling code 86, which is the same object filed under Z.
            HOT_COUNTRY.add(byShortCode.get(shortCode));
        }
    }

    /**
     * The class has no instance fields, so this instance only serves as a receiver for
     * getPhoneCodeMap. Every read goes to the static collections.
     */
    private static final PhoneCodeUtils INSTANCE = new PhoneCodeUtils();

    public static PhoneCodeUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Index letter to the entries under it.
     */
    public Map<String, List<PhoneCodeModel>> getPhoneCodeMap() {
        // Returns the shared map itself, so any change a caller makes to the map or its lists is
        // seen by every later caller.
        return PHONE_CODE_MAP;
    }

    public static List<PhoneCodeModel> getHotCountry() {
        // Returns the same list object on every call, so a change made to it reaches all callers.
        return HOT_COUNTRY;
    }

    /**
     * True for mainland China's calling code, 86.
     */
    public static boolean isChineseCode(String code) {
        // Compares the exact string. "86" gives true, while "+86", "086" and null give false; null
        // is false because equals on a non-null literal returns false for it. Only the mainland
        // row carries 86, so 852, 853 and 886 are all false.
        return "86".equals(code);
    }
}
