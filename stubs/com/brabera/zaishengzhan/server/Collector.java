// Stands in for the recycling collector's side of the backend (the collector's own app), which the
// user's app never reaches: a pickup he finished at the door joins the user's recycling history.
package com.brabera.zaishengzhan.server;

public final class Collector {
    private Collector() {
    }

    /** The collector finished a pickup today at this phone's address; returns its task id. */
    public static String finishPickup(String phone) {
        synchronized (ReplacementServer.class) {
            Accounts.User u = Accounts.USERS.get(phone);
            if (u == null) {
                throw new IllegalArgumentException("no account " + phone);
            }
            return Recycling.finishPickup(u);
        }
    }
}
