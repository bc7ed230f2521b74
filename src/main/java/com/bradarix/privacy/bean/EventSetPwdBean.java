package com.bradarix.privacy.bean;

public class EventSetPwdBean {
    public String text;
}
