package com.bravoria.reportserver.core;

/**
 * A generic queue data structure
 * A generic queue is implemented using a linked list
 *
 */
class RSQueue {

	/**
	 * front is null exactly when the queue is empty. count tracks the number of nodes.
	 */
	Node front;
	Node rear;
	int count;

	/**
	 * Creates a new instance of RSQueue.
	 *
	 * 
	 */
	public RSQueue() {

		front = rear = null;
		count = 0;

	} /* RSQueue */


	/**
	 * Add a request to the rear of the queue
	 *
	 * @param item
	 *				The item to be insert
	 */
	public synchronized void enqueue(RSRequest item) {
		Node newNode = new Node(null, item);
		if( front == null ){
	    	front = newNode;
	    	rear = newNode;
		}
		else {
	    	rear.setNode( newNode );
	    	rear = newNode;
		}
		// All threads blocked in dequeue are woken. Each one rechecks isEmpty, so only as many
		// proceed as there are items.
		count++;

		// notify any thread that is waiting
		notifyAll();

	} /* enqueue */


	/**
	 * Remove a request from the front of the queue
	 *
	 */
	public synchronized RSRequest dequeue() {

		// if queue is empty, thread will wait until
		// a new item is added
		RSRequest request = null;
		// A loop, not an if: a woken thread must recheck, since another consumer may have taken
		// the item first. Interrupts are ignored, so dequeue only ever returns with a request.
		while (isEmpty() ) {
			try {
				wait();
			}
			// Catch any thrown exceptions
			catch(java.lang.InterruptedException e) {                                                      
			}
		}

		// Obtain the first node in the queue
		Node node = front;

		// Get the next request in the queue 
		request = node.getObject();
		// rear is left pointing at the old node when the last one leaves. enqueue tests front, not
		// rear, so that node is never linked to again.
		front = node.getNextNode();
		node = null;
	    count--;
	    return request;

	} /* dequeue */


	/**
	 * Returns true if the queue is empty
	 * Returns false otherwise
	 *
	 */
	public synchronized boolean isEmpty() {

		if( front == null) 
			return true;
		else
			return false;

	} /* isEmpty */

	/**
	 * Get the length of the queue
	 *
	 */
	public synchronized int length() {

		return count;

	} /* length */

	/**
	 * Remove all requests from the queue
	 *
	 */
	public synchronized void clear() {
		// Threads waiting in dequeue stay blocked until the next enqueue.
		front = rear = null;
		count = 0;

	} /* clear */

	/**
	 * Matches by request ID through compareTo and stops at the first match. A null ID is never
	 * found.
	 */
	public synchronized boolean IsItemInQueue(String requestID) {
		boolean isItemInQueue = false;

		if (requestID == null)
			return false;		

		Node nextNode = null;

		// Obtain the first node in the queue
		nextNode = front;

		while(nextNode != null && !isItemInQueue) {
			RSRequest currentRequest = nextNode.getObject();
			// Nodes holding a null request are skipped.
			if ((currentRequest != null) && 
				(currentRequest.getRequestID().compareTo(requestID) == 0)) {
				isItemInQueue = true;
				break;
			}

			nextNode = nextNode.getNextNode();
		}

		return isItemInQueue;

	} /* IsItemInQueue */

	/**
	 * Remove a request from the queue
	 *
	 * @param requestID
	 * @return: return true if the requestID is in the queue
	 */
	public synchronized boolean remove(String requestID) {
		boolean isItemDeleted = false;

		if (requestID == null)
			return false;		

		Node currentNode = null;
		Node prevNode = null;

		// Obtain the first node in the queue
		currentNode = front;

		while(currentNode != null && !isItemDeleted) {
			RSRequest currentRequest = currentNode.getObject();
			if ((currentRequest != null) && 
				(currentRequest.getRequestID().compareTo(requestID) == 0)) {
				Node node = currentNode.getNextNode();
				if(currentNode == front)
			 		front = node;
			 	else
		        	 prevNode.setNode(node);
				// Removing the tail moves rear back to the previous node. It becomes null when the
				// only node is removed.
				if(currentNode == rear)
					rear = prevNode;
				count--;
		    	isItemDeleted = true;
		    	// isItemDeleted now ends the loop, so only the first matching node is removed.
		    	continue;
			}

			prevNode = currentNode;
			currentNode = currentNode.getNextNode();
		}

		return isItemDeleted;

	} /* remove */
	
	/**
	 * Prints the contents of the queue in from front to rear
	 *
	 */
	public String toString() {
		// Example: "Size = 1 Requests = " followed by each request's text and a space.
		String str = "Size = " + String.valueOf(count) + " ";
		Node nextNode = null;
		str += "Requests = ";
		if (count == 0) {
			str += " No Request in Queue ";
			return str;
		}

		// Obtain the first node in the queue
		nextNode = front;

		while(nextNode != null) {
			RSRequest currentRequest = nextNode.getObject();
			str += currentRequest.toString();
			str += " ";

			nextNode = nextNode.getNextNode();
		}

		return str;

	} /* toString */

	class Node {

	    protected Node next;
	    protected RSRequest request;

	    // Creates a new instance of Node
	    public Node(Node next, RSRequest request) {
	    	this.next = next;
	    	this.request = request;
	    }

	    public Node getNextNode() {
	    	return next;
		}

	    public RSRequest getObject() {
	    	return request;
		}

	    public void setNode(Node node) {
	    	next = node;
		}

	}
}
