package com.bramevo.international.ui.user.observer;

/**
 * The report screen's mark as a listener for photos chosen for a report.
 */
public class ReportPhotoChooseObserver {

    public interface IReportPhotoChooseObserver {
    }
}
