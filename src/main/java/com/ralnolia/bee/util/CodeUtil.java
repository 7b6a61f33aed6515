/*
 * Defines 32-bit command codes whose top four bits carry a message type (0x1 for UI, 0x2 for
 * notify) and whose lower 28 bits carry the specific code. setUp stamps a type onto a code, Mask
 * separates the two parts, and isUICode and isNotifyCode test the top four bits.
 */
package com.ralnolia.bee.util;

public class CodeUtil {
    private static final String TAG = "CodeUtil";

    /**
     * The common codes have top four bits 0xF, so neither isUICode nor isNotifyCode matches them.
     */
    public static class CmdCode {

        ///错误码消息，超时消息，特定错误码

        /**
         * 通用错误码
         **/
        public static final int MSG_COMMON_ERROR = 0xF0000001;

        //复杂通用错误码
        /**
         * 通用错误后重试码
         **/
        public static final int MSG_COMMON_RETRY = 0xF0000002;

        /**
         * 消息类型
         **/
        public static class MsgTypeCode {
            //其他消息类型通过或操作此值累加
            public static final int UI_MSG = 0x10000000;
            public static final int NOTIFY_MSG = 0x20000000;

            //不同消息类型与要处理的消息通过或操作
            public static int setUp(int orgCode, int orgMsgTypeCode) {
                int msgTypeCode = orgMsgTypeCode;
                // A type code with any bits in the low 28 is reduced to its top four bits. For
                // example, 0x20000005 becomes 0x20000000.
                if (!Mask.verify(Mask.MSG_TYPE_MASK, orgMsgTypeCode)) {
                    msgTypeCode = orgMsgTypeCode & Mask.MSG_TYPE_FILTER;
                }
                // Keeps the code's low 28 bits and ORs in the type. For example, setUp(0x20000001,
                // 0x10000000) gives 0x00000001 | 0x10000000 = 0x10000001.
                return (orgCode & Mask.MSG_TYPE_MASK) | msgTypeCode;
            }
        }

        /**
         * 消息类型
         **/
        public static class Mask {
            public static final int MSG_TYPE_FILTER = 0xF0000000;
            public static final int MSG_TYPE_MASK = 0x0FFFFFFF;
            public static boolean verify(int mask, int code) {
                // Logs every call at error level, with both values in hex.
                LogUtil.e(TAG, "verify mask = " + Integer.toHexString(mask) + " code = " + Integer.toHexString(code) + " (mask & code) = " + (mask & code));
                // True when code shares no bits with mask. For example, verify(0x0FFFFFFF,
                // 0x10000000) is true.
                return (mask & code) == 0;
            }
        }

        /**
         * UI消息
         **/
        public static class UIMsgCode {
            public static final int UI_CODE_TEST = 0x11111111;
        }

        /**
         * 通知消息
         **/
        public static class NotifyMsgCode {

            public static final int NOTIFY_CODE_LOCATION = 0x20000001;
            public static final int NOTIFY_CODE_LOCATION_METER = 0x20000002;

            // 蓝牙头盔
            public static final int NOTIFY_CODE_BLUETOOTH_HEADSET = 0x20000003;

            public static final int NOTIFY_CODE_TEST = 0x21111111;
        }


        /**
         * 判断cmd是否是UI行为相关
         **/
        public static boolean isUICode(int cmd) {
            // Compares the top four bits only. For example, 0x11111111 & 0xF0000000 = 0x10000000,
            // so the result is true.
            return (cmd & CmdCode.Mask.MSG_TYPE_FILTER) == CmdCode.MsgTypeCode.UI_MSG;
        }

        public static boolean isNotifyCode(int cmd) {
            // Likewise, 0x21111111 gives 0x20000000, which is a notify code.
            return (cmd & CmdCode.Mask.MSG_TYPE_FILTER) == CmdCode.MsgTypeCode.NOTIFY_MSG;
        }


    }
}
