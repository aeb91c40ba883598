/*
 * Collects the endpoint URLs, key names and shared ids used by the statistics SDK. Every URL is
 * built once at class load from BASE_URL, which comes from the system property sdk.base.url when
 * set and from the built-in host otherwise. Placeholders such as {gameId} and {deviceId} stay
 * literal in the strings, so a caller has to substitute them before sending a request.
 * currentGameId and currentDeviceId are mutable statics shared by all code that reads them.
 */
package com.game.sdk.http;

public class StatisticsConstants {
    /**
     * The property is read once, when the class loads, so setting it later changes neither this
     * value nor any URL below. The value must end with a slash, because every path is joined with
     * plain concatenation and no separator is added.
     */
    public static final String BASE_URL = System.getProperty("sdk.base.url", "https://statistics.sdkhost.example/");

    /**
     * Second base, used for the player, ranking, fighting and contribution endpoints; because it
     * is built from BASE_URL, it follows the same property.
     */
    public static final String BASE_URL_GWQCJ = BASE_URL + "game-gwqcj/";

    /**
     * Per-game URLs carry {gameId} in their path prefix, while the game-management ones either put
     * it at the end or contain no placeholder at all.
     */
    public static final String REG_USER_URL = BASE_URL + "game-{gameId}/api/regUser";
    public static final String STATISTICS_URL = BASE_URL + "game-{gameId}/api/statistics";
    public static final String STATISTICS_SAVE_LIST_URL = BASE_URL + "game-{gameId}/api/statistics/saveList";
    public static final String LOG_EVENT_URL = BASE_URL + "game-{gameId}/api/logEvent";
    public static final String LOG_EVENT_SAVE_LIST_URL = BASE_URL + "game-{gameId}/api/logEvent/saveList";
    public static final String GAME_TRACKING_URL = BASE_URL + "game-{gameId}/api/gameTrackingio";
    public static final String AD_SCREEN_QUERY_URL = BASE_URL + "game-management/api/adScreen/v2/queryByAppId";
    public static final String REG_USER_STATUS_URL = BASE_URL + "game-{gameId}/api/regUser/queryUserStatus";
    public static final String TIMING_DURATION_URL = BASE_URL + "game-management/api/timingDurtion/{gameId}";
    public static final String GAME_TIME_URL = BASE_URL + "game-{gameId}/api/gameTime";
    public static final String GAME_TIME_SAVE_LIST_URL = BASE_URL + "game-{gameId}/api/gameTime/saveList";
    public static final String SYNCHRONISED_TIME_URL = BASE_URL + "game-{gameId}/api/statistics/synchronisedTime";
    public static final String USER_LEVEL_URL = BASE_URL + "game-{gameId}/api/statistics/userLevel";
    public static final String USER_LEVEL_LIST_URL = BASE_URL + "game-{gameId}/api/statistics/userLevelList";
    public static final String SERVER_PASS_LEVEL_COUNT_URL = BASE_URL + "game-{gameId}/api/statistics/serverPassLevelCount";
    public static final String MY_PASS_LEVEL_URL = BASE_URL + "game-{gameId}/api/statistics/myPassLevel";
    public static final String USE_CODE_URL = BASE_URL + "game-{gameId}/api/exchangeCode/useCode";
    /**
     * Has two placeholders, {gameId} and {deviceId}, and both must be replaced.
     */
    public static final String MY_INVITATION_CODE_URL = BASE_URL + "game-{gameId}/api/invitationCode/myCode/{deviceId}";
    public static final String ACCEPT_INVITATION_URL = BASE_URL + "game-{gameId}/api/invitationCode/acceptInvitation";

    /**
     * These paths are appended to BASE_URL_GWQCJ, which already ends with a slash, so they start
     * with "api/" and no leading slash.
     */
    public static final String CREATE_PLAYER_URL = BASE_URL_GWQCJ + "api/player/createPlayer";
    public static final String UPDATE_PLAYER_NICKNAME_URL = BASE_URL_GWQCJ + "api/player/updatePlayerNickname";
    public static final String RANKING_DAY_URL = BASE_URL_GWQCJ + "api/ranking/day";
    public static final String RANKING_TOTAL_URL = BASE_URL_GWQCJ + "api/ranking/total";
    /**
     * A plain key string, not an address, and unlike the URLs around it, it is not built from any
     * base.
     */
    public static final String STATISTIC_MESSAGES_KEY = "sp_statistic_messages";
    public static final String FIGHTING_URL = BASE_URL_GWQCJ + "api/fighting";
    public static final String CONTRIBUTION_URL = BASE_URL_GWQCJ + "api/contribution";
    public static final String RANKING_MY_URL=BASE_URL_GWQCJ+"api/ranking/my";

    public static final String GAME_ENERGY_URL = BASE_URL + "game-management/api/gameEnergy/findByAppId/{gameId}";
    public static final String GAME_DICT_URL = BASE_URL + "game-management/api/gameDict/findByAppId/{gameId}";
    public static final String GAME_VERSION_URL = BASE_URL + "game-{gameId}/api/gameVersion";
    public static final String AD_STRATEGY_URL = BASE_URL + "game-management/api/adStrategy/v3/userStrateg";
    public static final String AD_ERROR_EVENT_URL = BASE_URL + "game-{gameId}/api/statistics/adErrorEvent";
    public static final String AD_ERROR_EVENT_LIST_URL = BASE_URL + "game-{gameId}/api/statistics/adErrorEventList";
    public static final String CUSTOM_EVENT_URL = BASE_URL + "game-{gameId}/api/statistics/customEvent";
    public static final String CUSTOM_EVENT_LIST_URL = BASE_URL + "game-{gameId}/api/statistics/customEventList";

    /**
     * The sp_ constants are fixed names, independent of BASE_URL, and each string differs from the
     * others.
     */
    public static final String AD_EVENT_KEY = "sp_ad_event";
    public static final String GAME_TIME_KEY = "sp_game_time";
    public static final String FIRST_TIME_KEY = "sp_first_time";
    public static final String AD_CONFIG_KEY = "sp_ad_config";
    public static final String GAME_DICTIONARY_KEY = "sp_game_dictionary";
    public static final String AD_INTERSTITIAL_CONFIG_KEY = "sp_ad_interstitial_config";
    public static final String DEVICE_ID_KEY = "sp_device_id";
    public static final String USER_PLAY_GAME_TIME_KEY = "sp_user_play_game_time";
    public static final String GAME_ENERGY_INIT_DATA_KEY = "sp_game_energy_init_data";
    public static final String AD_COOL_TIME_KEY = "sp_ad_cool_time";
    public static final String GAME_FIRST_KEY = "sp_game_first";
    public static final String LEVEL_EVENT_LIST_KEY = "sp_level_event_list";
    public static final String ERROR_EVENT_LIST_KEY = "sp_error_event_list";
    public static final String CUSTOM_EVENT_LIST_KEY = "sp_custom_event_list";
    public static final String AD_STIMULATE_PLAY_ALL_COUNTS_KEY = "sp_ad_stimulate_play_all_counts";
    public static final String AD_INTERSTITIAL_PLAY_ALL_COUNTS_KEY = "sp_ad_interstitial_play_all_counts";
    public static final String AD_SUCCESS_DATE_KEY = "sp_ad_success_date";
    public static final String AD_PLAY_PLATFORMS_KEY = "sp_ad_play_platforms";
    public static final String PLATFORM_PLAY_NUMBER_KEY = "sp_platform_play_number";
    public static final String PRE_LEVEL_KEY = "sp_pre_level";
    public static final String LEVEL_NUM_KEY = "sp_level_num";
    public static final String LEVEL_NUM_MAP_KEY = "sp_level_num_map";
    public static final String GAME_DURATION_KEY = "sp_game_durtion";

    /**
     * Public, non-final and starting as empty strings, so any code can replace them, and readers
     * see "" until something assigns a value; nothing here synchronises access to them.
     */
    public static String currentGameId = "";
    public static String currentDeviceId = "";

    public static final String ONE_VALUE = "1";

}
