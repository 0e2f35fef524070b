package com.dalbeno.smarthome.tape;

/**
 * Inject needed variables to the task.
 *
 * @param <T> The type of {@link Task} the injector operates on.
 */
public interface TaskInjector<T extends Task> {
	 /**
	  * Sets the variables the given task needs on that task.
	  */
	 void injectMembers(T task);
}
