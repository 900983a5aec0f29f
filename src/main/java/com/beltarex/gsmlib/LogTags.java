/*
 * A tag is the class's simple name; for example, com.beltarex.gsmlib.service.MonitoringService
 * gives MonitoringService.
 */
package com.beltarex.gsmlib;

/**
 * Names used for log tags and analytics screens.
 */
public final class LogTags {
    public static String forClass(Class<?> cls) {
        return cls.getSimpleName();
    }
}
