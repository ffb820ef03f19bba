/*
 * A Runnable that calls reconnect on the given MyMqttService each time it runs, on whichever
 * thread runs it.
 */
package app.service;

import com.landavel.antiobsession.service.MyMqttService;

public class MqttConnectRunnable implements Runnable {
    public final MyMqttService service;
    public MqttConnectRunnable(MyMqttService myMqttService) {
        service = myMqttService;
    }
    @Override
    public void run() {
        service.reconnect();
    }
}
