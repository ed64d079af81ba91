/*
 * Each activity owns one manager and forwards its lifecycle calls to it, while all managers share
 * the static count of started activities. manageOnStart and manageOnStop move the count and fire
 * the listeners on the steps from 0 to 1 and from 1 to 0, and manageOnDestroy drops the count when
 * the main activity finishes. The listeners and the main class belong to each instance, so they
 * must be set on every manager that should react.
 */
package com.zenmeren.cointeractiveviewer.utils;

import android.app.Activity;
import android.app.Application;

/**
 * Sigue la sesión de uso de la aplicación a partir del ciclo de vida de sus actividades: la sesión
 * empieza cuando se inicia la primera actividad visible y termina cuando se detiene la última.
 * Cada actividad crea su propio gestor y le pasa sus eventos; la cuenta es común a todas.
 */
public class ApplicationSessionManager {

	public interface SessionStartedListener {
		void onSessionStarted();
	}

	public interface SessionStoppedListener {
		void onSessionStopped();
	}

	/**
	 * Shared by every manager in the process; only the methods of this class change it.
	 */
	private static int startedActivities = 0;
	// The application whose activities are counted: a new one (a new process) starts with none
	private static Application countedApplication;

	private Activity activity;
	private Class mainActivityClass;
	private SessionStartedListener onSessionStartedListener;
	private SessionStoppedListener onSessionStoppedListener;

	public ApplicationSessionManager(Activity activity) {
		this.activity = activity;
	}

	public void setMainActivityClass(Class mainActivityClass) {
		this.mainActivityClass = mainActivityClass;
	}

	public void setOnSessionStartedListener(SessionStartedListener listener) {
		this.onSessionStartedListener = listener;
	}

	public void setOnSessionStoppedListener(SessionStoppedListener listener) {
		this.onSessionStoppedListener = listener;
	}

	public void manageOnCreate() {
	}

	public void manageOnStart() {
		// A different Application object means the count belongs to an earlier instance, so
		// counting starts again from zero.
		if (activity.getApplication() != countedApplication) {
			countedApplication = activity.getApplication();
			startedActivities = 0;
		}
		startedActivities++;
		// Fires only on the first start. Example: A starts (1, fires), B starts on top (2), A
		// stops (1), so moving between activities opens no new session.
		if (startedActivities == 1 && onSessionStartedListener != null) {
			onSessionStartedListener.onSessionStarted();
		}
	}

	public void manageOnStop() {
		// The test on > 0 keeps the count from going negative, for example after manageOnDestroy
		// has reset it while other activities were still started.
		if (activity.getApplication() == countedApplication && startedActivities > 0) {
			startedActivities--;
			if (startedActivities == 0 && onSessionStoppedListener != null) {
				onSessionStoppedListener.onSessionStopped();
			}
		}
	}

	/**
	 * Al cerrarse la actividad principal la sesión queda terminada: la siguiente actividad que se
	 * inicie abre una sesión nueva.
	 */
	public void manageOnDestroy() {
		// isFinishing is false for a destroy caused only by a configuration change; while
		// mainActivityClass is unset it is null, so nothing is reset.
		if (activity.isFinishing() && activity.getClass().equals(mainActivityClass)) {
			startedActivities = 0;
		}
	}

}
