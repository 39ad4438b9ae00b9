/*
 * Holds the app's shared constants: numeric codes for device kinds, control types, test states,
 * Bluetooth send types, task results and server request actions, plus string keys and the request
 * paths of the server. Nothing here is computed at run time except urlProtocolHostPort, which
 * reads the "chl.server" system property. Some numeric groups reuse the same values, so a code
 * only makes sense next to the group it came from. The string keys are each spelled the same as
 * their constant's name and no two hold the same text.
 */
package com.renlarex.chl.utils;

/**
 * Every primitive and string-literal field below is a compile-time constant, so Java copies its
 * value into each class that uses it; changing a value means rebuilding those classes too.
 * urlProtocolHostPort is the exception because its value comes from a method call.
 */
public class SAConstant {

    /**
     * 应用标签
     */
    public static final String APP_TAG = "com.renlarex.auto";

    /**
     * 调试开关
     */
    public static final boolean IS_DEBUG_VERSION = true;
    /**
     * Version code
     */
    public static final int VERSION_CODE = 1;
    /**
     * 消息最大长度
     */
    public static final int MAX_MSG_LEN = 1024;
    /**
     * 错误日志标签
     */
    public static final int TAG_ERROR_LOG = -1;
    /**
     * 日志标签
     */
    public static final String FISHERY_TAG = "Fishery TAG";
    /**
     * 光照校准阶段
     */
    public static final int LIGHT_CALIB_STAGE_NONE = 0;
    /**
     * Calibration stages count up from LIGHT_CALIB_STAGE_NONE at 0 to
     * LIGHT_CALIB_STAGE_UPDATE_PARAM at 3, one step at a time, so a stage can be moved forward by
     * adding one.
     */
    public static final int LIGHT_CALIB_STAGE_GET_PARAM = 1;
    public static final int LIGHT_CALIB_STAGE_GET_LIGHTS = 2;
    public static final int LIGHT_CALIB_STAGE_UPDATE_PARAM = 3;
    /**
     * Both bounds are doubles, so they can be compared with fractional readings without a cast;
     * the code here does not say what unit either one is in.
     */
    public static final double NIT_OUT_OF_BOUND_VALUE = 3;
    public static final double AM_OUT_OF_BOUND_VALUE = 8.0;
    /**
     * 最大错误次数
     */
    public static final int MAX_ERR_TIMES = 5;
    /**
     * 测量结果说明
     */
    public static final String RESULT_DESCRIPTION = "RESULT_DESCRIPTION";
    /**
     * 电子测试次数
     */
    public static final int ELECTRONIC_EXAM_TIMES = 5;
    /**
     * The default ELECTRONIC_EXAM_TIMES of 5 is half of this upper limit of 10.
     */
    public static final int MAX_ELECTRONIC_EXAM_TIMES = 10;
    /**
     * Message codes 1 to 3 are all different, so a handler can switch on them without clashes.
     */
    public static final int MSG_STOP_TEST_MESSAGE = 1;
    public static final int MSG_RECV_BLUE_TOOTH_CONNECT_MESSAGE = 2;
    public static final int MSG_RECV_BLUE_TOOTH_MESSAGE = 3;
    /**
     * The connection states rise from 0 for disconnected through 1 for connecting to 2 for
     * connected, so a check such as state >= BLE_CONNECTING means a link is at least being set up.
     */
    public static final int BLE_CONNECTED = 2;
    public static final int BLE_CONNECTING = 1;
    public static final int BLE_DISCONNECT = 0;
    /**
     * 蓝牙地址
     */
    public static final String BLE_ADDRESS = "BLE_ADDRESS";
    /**
     * 蓝牙名称
     */
    public static final String BLE_NAME = "BLE_NAME";
    /**
     * 蓝牙发送命令类型
     */
    public static final int BLE_SEND_485_CMD_FLAG = 0;
    /**
     * Send-type flags run from 0 (BLE_SEND_485_CMD_FLAG) to 7 with no gaps, giving eight kinds of
     * outgoing command.
     */
    public static final int BLE_SEND_EXAM_TASK_FLAG = 1;
    public static final int BLE_SEND_GET_DEV_STATUS_FLAG = 2;
    public static final int BLE_SEND_QUERY_PARAMS_FLAG = 3;
    public static final int BLE_SEND_SET_PARAMS_FLAG = 4;
    public static final int BLE_SEND_SET_WIFI_FLAG = 5;
    public static final int BLE_SEND_SET_SUB_DEV_PARAMS_FLAG = 6;
    public static final int BLE_SEND_SET_SUB_DEV_FORMULAS_FLAG = 7;
    /**
     * These three keys hold a task's result, its description and its type under separate names.
     */
    public static final String BLE_TASK_RES = "BLE_TASK_RES";
    public static final String BLE_TASK_RES_DES = "BLE_TASK_RES_DES";
    public static final String BLE_TASK_TYPE = "BLE_TASK_TYPE";
    /**
     * 蓝牙打印机名称
     */
    public static final String BLE_PRINTER_NAME = "BLE_PRINTER_NAME";
    /**
     * 蓝牙配对提示
     */
    public static final String BLE_PAIRED_HINT = "BLE_PAIRED_HINT";
    /**
     * 蓝牙重连标志
     */
    public static final String BLE_RECONNECT_FLAG = "BLE_RECONNECT_FLAG";


    /**
     * One key for each sensor's stored bus address; SALT_DEGREE is a value key rather than an
     * address key, even though it sits in this group.
     */
    public static final String CHL_ADDR = "CHL_ADDR";
    public static final String OXYGEN_ADDR = "OXYGEN_ADDR";
    public static final String ORP_ADDR = "ORP_ADDR";
    public static final String PH_ADDR = "PH_ADDR";
    public static final String SALT_DEGREE_ADDR = "SALT_DEGREE_ADDR";
    public static final String SALT_DEGREE = "SALT_DEGREE";
    /**
     * The fields are typed as byte; the cast only matters for values above 0x7F, so for 0x05 and
     * 0x04 it changes nothing.
     */
    public static final byte DEFAULT_ORP_ADDR = (byte) 0x05;
    public static final byte DEFAULT_OXYGEN_ADDR = (byte) 0x04;
    /**
     * Both preparation times use the same figure of 60; the code here does not give the unit.
     */
    public static final int OXYGEN_EXAM_PREPARE_TIME = 60;
    public static final int ORP_EXAM_PREPARE_TIME = 60;

    // 单机设备类型
    public static final int CHL_SINGLE_DEVICE_ALKALI_NIT = 0;
    /**
     * The device kinds run from 0 to 8, and CHL_SINGLE_DEVICE_COUNT is one past the last, so 9 can
     * size an array indexed by device kind. CHL_SEMI_AUTO_DEVICE sits at 5, in the middle of the
     * single-device range.
     */
    public static final int CHL_SINGLE_DEVICE_CAL_MAG = 1;
    public static final int CHL_SINGLE_DEVICE_AM_NIT = 2;
    public static final int CHL_SINGLE_DEVICE_AM = 3;
    public static final int CHL_SINGLE_DEVICE_PH = 4;
    public static final int CHL_SEMI_AUTO_DEVICE = 5;
    public static final int CHL_SINGLE_DEVICE_ALKALI_PH = 6;
    public static final int CHL_SINGLE_DEVICE_OXYGEN = 7;
    public static final int CHL_SINGLE_DEVICE_ORP = 8;
    public static final int CHL_SINGLE_DEVICE_COUNT = 9;

    // 设备连接类型
    public static final int NO_DEVICE_CONNECTED = 0;
    /**
     * Connection types: 0 means no device, 1 a medical device and 2 an electronic device.
     */
    public static final int MEDICAL_DEVICE_CONNECTED = 1;
    public static final int ELECTRONIC_DEVICE_CONNECTED = 2;

    // 控制类型
    public static final int ELECTRONIC_CONTROL_OXYGEN = 0;
    /**
     * The control codes are not consecutive (0, 1, 3, 5, 6, 7, 9, 10, 12), so they cannot be used
     * as array indexes without leaving gaps. They also do not match the device-kind numbers above:
     * oxygen is device 7 but control 0.
     */
    public static final int ELECTRONIC_CONTROL_ORP = 12;
    public static final int MEDICAL_CONTROL_AM_NIT = 1;
    public static final int MEDICAL_CONTROL_CAL_MAG = 3;
    public static final int MEDICAL_CONTROL_PH = 5;
    public static final int MEDICAL_CONTROL_ALKALI_PH = 6;
    public static final int MEDICAL_CONTROL_ALKALI_NIT = 7;
    public static final int MEDICAL_CONTROL_AM = 9;
    public static final int MEDICAL_CONTROL_SEMI_AUTO = 10;


    // 测试状态
    public static final int STATE_UNINSTALL = -1;
    /**
     * STATE_UNINSTALL is -1, below STATE_IDLE at 0, so a state below zero means not installed
     * rather than any working stage.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_IN_WORK = 1;
    public static final int STATE_WORK_FINISHED = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_CLEAN = 4;
    public static final int STATE_CHANGE_REAGENT = 5;
    public static final int STATE_CALIBRATION = 6;
    public static final int STATE_PH_CALIBRATION = 7;
    /**
     * 用户权限
     */
    public static final int NORMAL_USER = 0;
    /**
     * NORMAL_USER is 0 and GROUP_USER is 1; nothing else is defined.
     */
    public static final int GROUP_USER = 1;
    // 请求动作类型
    public static final int ADD_POOL_ACTION = 9;
    /**
     * Every action code is different and they are not listed in numeric order; LOGIN_ACTION is 0
     * and SET_DEVICE_PARAMS_ACTION is the highest at 22. No constant in this group takes the value
     * 5.
     */
    public static final int MODIFY_POOL_ACTION = 10;
    public static final int DEL_POOL_ACTION = 21;
    public static final int SEARCH_ACTION = 14;
    public static final int QUERY_POOLS_ACTION = 8;
    public static final int GET_DEVICE_PARAMS_ACTION = 17;
    public static final int SET_DEVICE_PARAMS_ACTION = 22;
    public static final int GET_VERIFY_ACTION = 1;
    public static final int LOGIN_ACTION = 0;
    public static final int REGISTRY_ACTION = 2;
    public static final int MODIFY_PWD_ACTION = 3;
    public static final int RESET_PWD_ACTION = 4;
    public static final int UPLOAD_EXAM_RES_ACTION = 6;
    public static final int QUERY_EXAM_RES_ACTION = 7;
    public static final int QUERY_FORMULA_ACTION = 11;
    public static final int SET_FORMULA_ACTION = 12;
    public static final int RECORD_MAINTAIN_ACTION = 13;
    public static final int DELETE_DETECT_LOG_ACTION = 15;
    public static final int MAINTAIN_OPR_LOG_ACTION = 16;
    public static final int QUERY_GROUP_SHOPS_ACTION = 18;
    public static final int QUERY_GROUP_POOLS_ACTION = 19;
    public static final int SEND_RUNNING_LOG_ACTION = 20;

    /**
     * So far 1 is the only maintenance type defined.
     */
    public static final int MAINTAIN_TYPE_CHANGE_REAGENT = 1;
    /**
     * 当前会话
     */
    public static final String CUR_SESSION = "CUR_SESSION";
    /**
     * 会话获取时间
     */
    public static final String SESSION_GOT_TIME = "SESSION_GOT_TIME";

    /**
     * Unlike the keys around it, this string ends with an underscore.
     */
    public static final String CAL_MAG_DEVICE_VERSION = "CAL_MAG_DEVICE_VERSION_";
    public static final String DEVICE_FORMULA = "DEVICE_FORMULA";
    public static final String NIT_DILUTE_TYPE = "NIT_DILUTE_TYPE";
    public static final String AM_DILUTE_TYPE = "AM_DILUTE_TYPE";
    /**
     * The AM and CAL_MAG version codes both start at 0 but mean different things: 0 is freshwater
     * for AM and low water for CAL_MAG, so a stored version must be read with the matching device.
     */
    public static final int AM_FRESHWATER_VERSION = 0;
    public static final int AM_SEAWATER_VERSION = 1;
    public static final int CAL_MAG_LOW_WATER_VERSION = 0;
    public static final int CAL_MAG_FRESHWATER_VERSION = 1;
    public static final int CAL_MAG_SEAWATER_VERSION = 2;

    public static final String AM_NIT_STANDARD_STR = "AM_NIT_STANDARD_STR";
    /**
     * Stored under AM_NIT_STANDARD_STR: 0 selects the national standard and 1 the industry
     * standard.
     */
    public static final int AM_NIT_STANDARD_NATIONAL = 0;
    public static final int AM_NIT_STANDARD_INDUSTRY = 1;

    public static final String NIT_STANDARD_MULTIPLE_STR = "NIT_STANDARD_MULTIPLE_STR";
    /**
     * The default value for the key NIT_STANDARD_MULTIPLE_STR.
     */
    public static final int DEFAULT_NIT_STANDARD_MULTIPLE = 10;

    /**
     * 接受隐私政策
     */
    public static final String ACCEPT_PRIVATE_POLICY = "ACCEPT_PRIVATE_POLICY";

    public static final String AM_DEVICE_VERSION = "AM_DEVICE_VERSION";

    /**
     * Text shown in place of a value that is empty.
     */
    public static final String EMPTY_VALUE_STR = "————";
    /**
     * 操作类型
     */
    public static final String OPR_RESULT = "OPR_RESULT";
    /**
     * OPR codes run from 0 to 19 with no gaps, 20 kinds in all, so a table of 20 entries indexed
     * by OPR code covers every kind.
     */
    public static final int OPR_TEMP = 0;
    public static final int OPR_OXYGEN = 1;
    public static final int OPR_SALT = 2;
    public static final int OPR_PH = 3;
    public static final int OPR_CHL = 4;
    public static final int OPR_ORP = 5;
    public static final int OPR_AM = 6;
    public static final int OPR_NIT = 7;
    public static final int OPR_CAL = 8;
    public static final int OPR_MAG = 9;
    public static final int OPR_HARDNESS = 10;
    public static final int OPR_ALKALI = 11;
    public static final int OPR_TURBIDITY = 12;
    public static final int OPR_PHOSPHATE = 13;
    public static final int OPR_AIR_TEMP = 14;
    public static final int OPR_HUMIDITY = 15;
    public static final int OPR_PRESSURE = 16;
    public static final int OPR_LIGHT = 17;
    public static final int OPR_POTASSIUM = 18;
    public static final int OPR_KALIUM = 19;
    public static final String OPR_TYPE = "OPR_TYPE";
    /**
     * String keys for pool, user, device and login settings; each holds exactly its own name, so
     * any two of them stay apart.
     */
    public static final String IS_DOUBLE_DEVICE_STR = "IS_DOUBLE_DEVICE_STR";
    public static final String IS_PRINT_ACT = "IS_PRINT_ACT";
    public static final String POOL_ID = "POOL_ID";
    public static final String POOL_NAME = "POOL_NAME";
    public static final String USER_ID = "USER_ID";
    public static final String WATER_TYPE = "WATER_TYPE";
    public static final String CULTURAL_TYPE = "CULTURAL_TYPE";
    public static final String REMEMBER_PWD = "REMEMBER_PWD";
    public static final String PASSWORD = "PASSWORD";
    public static final String VOLUME = "VOLUME";
    /**
     * Request code 1 for the coarse-location permission prompt.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;

    /**
     * Reasons for stopping a test start at 1, so 0 is never a defined reason.
     */
    public static final int REASON_SEND_CMD_ERROR = 1;
    public static final int REASON_NO_ANSWER_ERROR = 2;
    public static final int REASON_BLUETOOTH_DISCONNECT_ERROR = 3;

    /**
     * Test stages go from 0 for idle through start, exam and stop (1 to 3), then 4 and 5 for
     * starting and stopping calibration.
     */
    public static final int STAGE_IDLE = 0;
    public static final int STAGE_START_TEST = 1;
    public static final int STAGE_DO_EXAM = 2;
    public static final int STAGE_STOP_TEST = 3;
    public static final int STAGE_START_CALIB = 4;
    public static final int STAGE_STOP_CALIB = 5;

    public static final String LATEST_UPLOADED_TIME = "LATEST_UPLOADED_TIME";
    public static final String LATEST_MAINTAIM_TIME = "LATEST_MAINTAIM_TIME";
    public static final String BLE_DEVICE_INDEX = "BLE_DEVICE_INDEX";
    /**
     * List row kinds: 0 is a pool row and 1 and 2 alternate odd and even rows.
     */
    public static final int LIST_ITEM_POOL_ITEM = 0;
    public static final int LIST_ITEM_ODD_ITEM = 1;
    public static final int LIST_ITEM_EVEN_ITEM = 2;
    /**
     * RES_ and QRY_ codes share the values 0 to 3 but not their meaning: 0 is executing in RES_
     * and finished in QRY_, so the two sets must not be mixed.
     */
    public static final int RES_TASK_EXCUTING = 0;
    public static final int RES_PRE_TASK_NOT_FINISHED = 1;
    public static final int RES_TASK_ABNORMAL = 2;
    public static final int RES_PARAMS_INVALID = 3;
    public static final int QRY_TASK_FINISHED = 0;
    public static final int QRY_TASK_EXCUTING = 1;
    public static final int QRY_TASK_ABNORMAL = 2;
    public static final int QRY_PARAMS_INVALID = 3;
    /**
     * Exam types restart at 1 in each group: EXAM_TYPE_ALKALI, EXAM_TYPE_CAL and EXAM_TYPE_AM are
     * all 1, so the value alone cannot tell these exams apart.
     */
    public static final int EXAM_TYPE_ALKALI = 1;
    public static final int EXAM_TYPE_NIT = 2;
    public static final int EXAM_TYPE_PH = 3;
    public static final int EXAM_TYPE_TURBIDITY = 4;
    public static final int EXAM_TYPE_CAL = 1;
    public static final int EXAM_TYPE_MAG = 2;
    public static final int EXAM_TYPE_HARDNESS = 3;
    public static final int EXAM_TYPE_AM = 1;

    /**
     * Keys for the pool list and the shop details shown to the user.
     */
    public static final String POOLS_STR = "POOLS_STR";
    public static final String SHOP_NAME = "SHOP_NAME";
    public static final String SHOP_WELCOME = "SHOP_WELCOME";
    public static final String SHOP_CONTACT = "SHOP_CONTACT";
    public static final String SHOP_ADDRESS = "SHOP_ADDRESS";

    public static final String EXAM_TYPE_INDEX = "EXAM_TYPE_INDEX";
    public static final String POOL_INDEX = "POOL_INDEX";
    public static final String STOP_TEST_REASON = "STOP_TEST_REASON";
    /**
     * Label shown for an item that is not tested.
     */
    public static final String NOT_EXAM_STR = "（ 不测试 ）";
    /**
     * The dilution code is an index, not the multiple: DILUTE_TYPE_10_MULTIPLE is 2, so turning a
     * code into a factor needs a lookup, for example 2 gives 10.
     */
    public static final int DILUTE_TYPE_NO_DILUTE = 0;
    public static final int DILUTE_TYPE_5_MULTIPLE = 1;
    public static final int DILUTE_TYPE_10_MULTIPLE = 2;
    public static final int DILUTE_TYPE_20_MULTIPLE = 3;
    public static final int DILUTE_TYPE_30_MULTIPLE = 4;
    /**
     * 网络恢复
     */
    public static final int networkRecover = 0x80;
    /**
     * 网络无效
     */
    public static final int networkNotAvail = -127;
    /**
     * Each request path starts with a slash and the default base in urlProtocolHostPort has none
     * at its end, so joining the two by plain string addition gives exactly one separator. The
     * base is read from the "chl.server" system property once, when this class is first loaded.
     */
    public static final String getiCodeAction = "/pd/getiCodeAction.action";
    public static final String maintainOprLogUrlPath = "/pd/addMaintainOprAction.action";
    /**
     * 服务器地址
     */
    public static final String urlProtocolHostPort = System.getProperty("chl.server", "https://app.vendor.example:5678");
    /**
     * Log message length
     */
    public static final int LOG_MSG_LENGTH = 4 * 1024;
    /**
     * Login, registration and password paths; like every path in this class they share the "/pd/"
     * prefix and end in ".action".
     */
    public static final String loginAction = "/pd/loginAction.action";
    public static final String regAction = "/pd/regAction.action";
    public static final String updatepwdAction = "/pd/updatepwdAction.action";
    public static final String resetpwdAction = "/pd/resetpwdAction.action";
    public static final String setDeviceParamsAction = "/pd/setDeviceParamsAction.action";
    public static final String getDeviceParamsAction = "/pd/getDeviceParamsAction.action";
    public static final String updateUserInfoAction = "/pd/updateUserInfoAction.action";
    public static final String getPoolListAction = "/pd/getPoolListAction.action";
    public static final String addPoolAction = "/pd/addPoolAction.action";
    public static final String updatePoolAction = "/pd/updatePoolAction.action";
    public static final String addPoolRecordAction = "/pd/addPoolRecordAction.action";
    public static final String delPoolAction = "/pd/delPoolAction.action";
    public static final String getPoolRecordAction = "/pd/getPoolRecordAction.action";
    /**
     * The constant names do not always match the path text: addDetectLogAction points to
     * addNewDetectLogAction and getDeviceFormulasAction to getDeviceFormulaAction.
     */
    public static final String addDetectLogAction = "/pd/addNewDetectLogAction.action";
    public static final String getDeviceFormulasAction = "/pd/getDeviceFormulaAction.action";
    public static final String setDeviceFormulaAction = "/pd/setDeviceFormulaAction.action";
    public static final String getPoolDetectLogAction = "/pd/getPoolDetectLogAction.action";
    public static final String deleteDetectLogUrlPath = "/pd/deletePoolDetectLogAction.action";
    public static final String getGroupShopListAction = "/pd/getGroupShopListAction.action";
    public static final String getGroupPoolListAction = "/pd/getGroupPoolListAction.action";
    public static final String runningLogAction = "/pd/runningLogAction.action";
    /**
     * This is the last path constant.
     */
    public static final String ocrAction = "/pd/ocrAction.action";
}
