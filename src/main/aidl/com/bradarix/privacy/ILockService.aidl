package com.bradarix.privacy;

interface ILockService {
    void addPackageName(String packagName);
    void removePackageName(String packagName);
    void changeDelayAlarm(int type);
    void openDelayAlarm(int type);
    void destroyDelayAlarm();
    void fliterPakcageName(String packagName);
    void isFromLock(boolean isLock);
    void resetPakcageName();
}
