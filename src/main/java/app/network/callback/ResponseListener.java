package app.network.callback;

import anet.channel.bytes.ByteArray;

import anetwork.channel.aidl.DefaultFinishEvent;

import java.util.Map;

/**
 * Callbacks for one network request: response code, data chunks, completion event.
 */
public interface ResponseListener {

    void onFinish(DefaultFinishEvent event);

    void onData(int arrayIndex, int listenerOffset, ByteArray data);

    void onResponseCode(int responseCode, Map headers);
}
