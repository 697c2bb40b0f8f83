package edu.jalvanex.opi.caBIG.caTIES.database;

import edu.jalvanex.opi.caBIG.caTIES.database.comm.AddressImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl;
import edu.jalvanex.opi.caBIG.common.CaBIG_UUIdGenerator;

/**
 * Makes stand-in hub records for tries and testers.
 */
public class DummyCommDataCreator {

    /**
     * A new user whose uuid, username and e-mail address are unique.
     */
    public static UserImpl createDummyUser() {
        String uuid = CaBIG_UUIdGenerator.getUUID();
        UserImpl user = new UserImpl();
        user.setUuid(uuid);
        user.setUsername("dummy-" + uuid);
        user.setFirstName("Dummy");
        user.setLastName("User");
        user.setIsLocked(false);
        user.setRequirePasswordChange(true);
        user.setAddress(new AddressImpl());
        user.getAddress().setEmailAddress(uuid + "@dummy.example");
        return user;
    }
}
