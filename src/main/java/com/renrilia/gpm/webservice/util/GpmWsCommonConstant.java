package com.renrilia.gpm.webservice.util;

/** Gpm Web service constants. */
public final class GpmWsCommonConstant {

    /** result code 000000. */
    public static final String RESULT_000000             = "000000";

    /** result code 000001. */
    public static final String RESULT_000001             = "000001";

    /** result code 000002. */
    public static final String RESULT_000002             = "000002";

    /** result code 000003. */
    public static final String RESULT_000003             = "000003";

    /** result code 000009. */
    public static final String RESULT_000009             = "000009";

    /** session基础名. */
    public static final String SESSION_MODULE_MENUS      = "session_module_menus";

    /** session基础名. */
    public static final String SESSION_MODULE_CODES      = "session_module_codes";

    /** session基础名. */
    public static final String SESSION_RES_AUTHS         = "session_res_auths";

    /** session基础名. */
    public static final String SESSION_DATA_AUTHS        = "session_data_auths";

    /** session基础名. */
    public static final String SESSION_CHECK_APP_VISIT_RESULT        = "session_check_app_visit_result";
}
