package com.xy.activity.hibernate;

import jif.activity.hibernate.ActivityScheduleUserType;

/**
 * Schedule column type named by CqActivity; same text form as the framework type.
 */
public class ActivityScheduleUserTypeEx extends ActivityScheduleUserType {
}
