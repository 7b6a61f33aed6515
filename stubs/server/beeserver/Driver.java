/*
 * Part of the stand-in server (stubs/server): one driver, keyed by phone.
 */
package beeserver;

import java.util.ArrayList;
import java.util.List;

public class Driver {
    public String phone_number;
    public String user_id;
    public String serial_number;
    public String nick_name = "";
    public String thumbnail = "";
    public String cityno = "";
    public double account_balance;
    public int gift_use_total;
    public long vip_end_time;
    public String bee_agent = "0";
    public double indent_price = 2;
    public String recharge = "true";
    public String apps = "";
    /** Last position from the socket: lat, lon. */
    public double[] position;
    public boolean orderRunning;
    public List<String> sentSms = new ArrayList<>();

    boolean isVip(long now) {
        return vip_end_time > now;
    }
}
