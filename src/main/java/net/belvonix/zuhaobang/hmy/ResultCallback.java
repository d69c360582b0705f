package net.belvonix.zuhaobang.hmy;

 /**
  * Reports success or failure together with a secondary and a main message.
  */
 public interface ResultCallback {
        void onResult(boolean success, String subMsg, String mainMsg);
    }
