package pl.edu.sybeto.yadda.aas.retrievers;

import an.xacml.CachedDataObjectHolder;

import pl.edu.sybeto.yadda.service2.user.model.UserData;

/**
 * Cached user data that records which parts of the user it holds.
 */
public class UserDataPartAwareCachedDataObjectHolder extends CachedDataObjectHolder {

	private final UserData.UserDataParts[] userDataParts;

	public UserDataPartAwareCachedDataObjectHolder(UserData userData, UserData.UserDataParts[] userDataParts) {
		super(userData);
		this.userDataParts = userDataParts;
	}

	public UserData.UserDataParts[] getUserDataParts() {
		return userDataParts;
	}
}
