/*
 * Declares the heartbeat-type query and its four HeartbeatType results, each carrying a fixed
 * integer value.
 */
package app.heartbeat;

public interface HeartbeatInfo {
    HeartbeatType getHeartbeatType(String str);

    public static enum HeartbeatType {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        /**
         * COMBINED's 3 equals SDK's 1 plus GLOBAL's 2.
         */
        COMBINED(3);

        private final int value;

        private HeartbeatType(int current) {
            this.value = current;
        }

        public int getValue() {
            return this.value;
        }

    }
}
