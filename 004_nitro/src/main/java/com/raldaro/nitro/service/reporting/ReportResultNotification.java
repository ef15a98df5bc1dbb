package com.raldaro.nitro.service.reporting;

import javax.management.Notification;

/**
 * <p>
 * JMX {@link Notification} wrapping information about a report result.
 * The given data is carried as the user data of the notification.
 * </p>
 */
public class ReportResultNotification extends Notification {
  private static final long serialVersionUID = 1L;

  /** Notification type when a new report output is generated. */
  public static final String REPORT_GENERATED = "Report Generated";

  /** Notification type when a report result is deleted */
  public static final String REPORT_OUTPUT_DELETED = "Report Output Deleted";

  public ReportResultNotification(String type, Object userData) {
    // The type doubles as the source object, and the sequence number is always 0, so listeners
    // cannot order notifications by it.
    super(type, type, 0L);
    this.setUserData(userData);
  }

}
