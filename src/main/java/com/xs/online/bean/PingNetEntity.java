package com.xs.online.bean;

/**
 * One ping: the address, how many echo requests (ping -c), the deadline in seconds (ping -w) and
 * the buffer that collects ping's output. PingNet.ping sets result and, when the address
 * answered, pingTime (the average round-trip time in ms as text); otherwise pingTime stays null.
 */
public class PingNetEntity {
    private String ip;
    private int pingCount;
    private int pingWtime;
    /**
     * Held by reference, not copied. The caller that passed it in sees ping's output as it is
     * appended.
     */
    private StringBuffer resultBuffer;
    private String pingTime;
    private boolean result;

    /**
     * result is false and pingTime null until PingNet.ping has run on this entity.
     */
    public PingNetEntity(String ip, int pingCount, int pingWtime, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.pingWtime = pingWtime;
        this.resultBuffer = resultBuffer;
    }

    public String getIp() {
        return ip;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getPingWtime() {
        return pingWtime;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public String getPingTime() {
        return pingTime;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
