package com.minedex.blelock.core;

/**
 * Builds businesses from their type, which is the business class name.
 */
public final class Factory {

    private Factory() {
    }

    /**
     * Returns null when the class cannot be found or instantiated.
     */
    public static IBusiness createBusiness(String type) {
        try {
            // The class needs an accessible no-argument constructor. Any listed failure, including
            // a class that is not an IBusiness, returns null.
            return (IBusiness) Class.forName(type).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }
}
