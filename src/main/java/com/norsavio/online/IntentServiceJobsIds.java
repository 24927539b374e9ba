/*
 * Gives each named service its own int constant, numbered 1 to 13 with no repeats; a new service
 * should take the next free value so that every id stays distinct.
 */
package com.norsavio.online;

/**
 * Job ids of the app's intent services.
 */
public class IntentServiceJobsIds {

    public static final int CancelRepositionService = 1;

    public static final int FinishItemService = 2;

    public static final int MarkAsReadService = 3;

    public static final int RateVideoService = 4;

    public static final int ReceiveNotificationIDService = 5;

    public static final int RegisterDeviceTokenService = 6;

    public static final int ReplyQuestionService = 7;

    public static final int RestartExerciseService = 8;

    public static final int SavePasswordService = 9;

    public static final int SaveProfileService = 10;

    public static final int TeacherRateService = 11;

    public static final int UpdateMissedClassService = 12;

    public static final int UploadAvatarService = 13;

}
