/*
 * Tracks one shipping note's upload timing, copied from the location platform's note info; only
 * the next start time changes after construction.
 */
package com.garralin.driver.utils;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.Date;

/**
 * 运单的上报间隔和下次可上报时间；新建时为当前时间加一个间隔再加两秒
 */
public class SendPositionBean {

    private String shippingNoteNumber;
    private long interval;
    private long nextStartTime;

    public SendPositionBean(ShippingNoteInfo info) {
        shippingNoteNumber = info.getShippingNoteNumber();
        interval = info.getInterval();
        // With an interval of 60000 ms, a bean built at time T is first due at T + 62000.
        nextStartTime = new Date().getTime() + interval + 1000 * 2;
    }

    public String getShippingNoteNumber() {
        return shippingNoteNumber;
    }

    public long getInterval() {
        return interval;
    }

    public long getNextStartTime() {
        return nextStartTime;
    }

    public void setNextStartTime(long nextStartTime) {
        this.nextStartTime = nextStartTime;
    }
}
