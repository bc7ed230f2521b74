package com.bradarix.privacy.bean;

public class EventSetIconBean {
    public String text;
}
