package com.dalbeno.smarthome.tape;

/**
 * FIFO queue: add appends at the tail, peek and remove act on the head, and one listener can
 * observe adds and removes.
 */
public interface ObjectQueue<T> {
		/**
		 * Add an entry to the tail of the queue.
		 */
	    void add(T entry);

	    /** Peek at the element at the head of the queue without removing it. */
	    T peek();

	    /** Remove the element at the head of the queue. */
	    void remove();

	    void setListener(Listener<T> listener);

	    /** The number of items in the queue. */
	    int size();

	    /** Observe changes made to an {@link ObjectQueue}. */
	    interface Listener<T> {
	      /**
		   * Called after {@code entry} was added to {@code queue}.
		   */
	      void onAdd(ObjectQueue<T> queue, T entry);

	      /**
		   * Called after an element was removed from {@code queue}.
		   */
	      void onRemove(ObjectQueue<T> queue);
	    }
}
