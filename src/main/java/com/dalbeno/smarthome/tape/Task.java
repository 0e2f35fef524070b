package com.dalbeno.smarthome.tape;

import java.io.Serializable;

/**
 * A serializable unit of work.
 */
public interface Task<T> extends Serializable{
	 /**
	  * Runs this task against the given request; tasks are Serializable so they can be stored.
	  */
	 public void execute(T request);
}
