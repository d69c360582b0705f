package net.belvonix.zuhaobang.hmy;

 /**
  * Reports success or failure together with the QQ account and a message.
  */
 public interface ResultCallback {
        void onResult(boolean success, String qq, String message);
    }
