package com.soldatix.bmi.persistence;

/**
 * this interface is used to listen for any user changes.
 * 
 */
public interface IUserChangedEventListener {
	/**
	 * an event would be fired when a new user is added.
	 * 
	 * @param user
	 *            the added user
	 */
	void userAddedEvent(IUser user);

	/**
	 * an event would be fired when an existing user is removed.
	 * 
	 * @param user
	 *            the removed user
	 */
	void userRemovedEvent(IUser user);

	/**
	 * an event would be fired when an existing user is updated.
	 * 
	 * @param user
	 *            the updated user
	 */
	void userUpdatedEvent(IUser user);
}
