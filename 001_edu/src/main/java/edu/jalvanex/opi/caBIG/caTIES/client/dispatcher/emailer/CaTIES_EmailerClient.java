/*
 * Sends three study access notices, each to a recipient set of e-mail addresses. The private
 * helpers build that set from an organization's administrators and, for access decisions, the
 * study's primary investigators. send then wraps the set in one JavaMail message whose sender is
 * the logged-in user. Every public method returns send's result: false means no address was found
 * and nothing was sent.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.emailer;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserOrganizationImpl;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the study access notices by e-mail from the user logged in, who is copied on each, through
 * the mail server of the settings caties.smtp.host and caties.smtp.port (default this machine, 25).
 */
public class CaTIES_EmailerClient {

	/**
	 * To the administrators of the organization asked for access to the study.
	 */
	public boolean sendStudyAccessRequestEmail(DistributionProtocolOrganizationImpl dpo) throws Exception {
		// The recipients are only the administrators of the organization being asked, not those of
		// the study's owner.
		return send(administrators(dpo.getOrganization()), "Study access request: " + title(dpo),
				"Your organization " + dpo.getOrganization().getName() + " is asked for access as "
						+ CaTIES_DistributionProtocolOrganizationImpl.getPrettyRole(dpo) + " to the study " + title(dpo) + ".");
	}

	/**
	 * To the administrators of the study's owner and the study's primary investigators: the
	 * organization's decision.
	 */
	public boolean sendAccessActionEmail(DistributionProtocolOrganizationImpl dpo) throws Exception {
		// The owner organization's administrators are added first. Then the primary investigators
		// of every organization on the study are added, including the deciding one. The
		// LinkedHashSet keeps the first-seen order and drops an address that appears twice.
		Set<String> to = administrators(CaTIES_MiddleTierImpl.getOwner(dpo.getDistributionProtocol()).getOrganization());
		for (DistributionProtocolOrganizationImpl other : dpo.getDistributionProtocol().getDistributionProtocolOrganizationCollection())
			for (DistributionProtocolAssignmentImpl dpa : other.getDistributionProtocolAssignmentCollection())
				if (CaTIES_DistributionProtocolAssignmentImpl.ROLE_PRIMARY_INVESTIGATOR.equals(dpa.getRole()))
					add(to, dpa.getUser());
		return send(to, "Study access: " + title(dpo), dpo.getOrganization().getName() + " is now "
				+ CaTIES_DistributionProtocolOrganizationImpl.getPrettyRole(dpo) + " of the study " + title(dpo) + ".");
	}

	/**
	 * To the administrators of the organization whose access request the study's owner withdrew.
	 */
	public boolean sendRequestWithdrawalEmail(DistributionProtocolOrganizationImpl dpo) throws Exception {
		return send(administrators(dpo.getOrganization()), "Study access request withdrawn: " + title(dpo),
				"The request for access of " + dpo.getOrganization().getName() + " to the study " + title(dpo) + " was withdrawn.");
	}

	private static String title(DistributionProtocolOrganizationImpl dpo) {
		return dpo.getDistributionProtocol().getTitle();
	}

	/**
	 * A user is an administrator only when the membership's role equals ROLE_ADMINISTRATOR. Other
	 * roles of the same user do not count.
	 */
	private static Set<String> administrators(OrganizationImpl org) {
		Set<String> to = new LinkedHashSet<String>();
		for (UserOrganizationImpl uo : org.getUserOrganizationCollection())
			if (CaTIES_UserOrganizationImpl.ROLE_ADMINISTRATOR.equals(uo.getRole()))
				add(to, uo.getUser());
		return to;
	}

	/**
	 * A user with no address, or no e-mail address, is skipped without error, so the set can end
	 * up empty.
	 */
	private static void add(Set<String> to, UserImpl user) {
		if (user.getAddress() != null && user.getAddress().getEmailAddress() != null)
			to.add(user.getAddress().getEmailAddress());
	}

	/**
	 * False when there is no one to send it to.
	 */
	private static boolean send(Set<String> to, String subject, String text) throws Exception {
		// Returning here sends no mail and makes no mail session.
		if (to.isEmpty())
			return false;
		Properties settings = new Properties();
		settings.setProperty("mail.smtp.host", System.getProperty("caties.smtp.host", "127.0.0.1"));
		settings.setProperty("mail.smtp.port", System.getProperty("caties.smtp.port", "25"));
		// Needs a logged-in user who has an e-mail address. Before login, getCurrentUser returns
		// null.
		UserImpl from = ClientConfiguration.getCurrentUser().obj;
		MimeMessage message = new MimeMessage(Session.getInstance(settings));
		message.setFrom(new InternetAddress(from.getAddress().getEmailAddress()));
		for (String address : to)
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
		// The sender is always copied, even when the sender is also among the To addresses.
		message.addRecipient(Message.RecipientType.CC, new InternetAddress(from.getAddress().getEmailAddress()));
		message.setSubject(subject);
		// The sender's name goes after a blank line. For example, the text "Done." becomes
		// "Done.", an empty line, then the name.
		message.setText(text + "\n\n" + ClientConfiguration.getCurrentUser().getPrettyName());
		// A delivery failure throws out of this method, so true means the message was handed to
		// the mail server.
		Transport.send(message);
		return true;
	}
}
