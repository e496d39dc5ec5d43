/*
 * Example form controller. On submission it draws a new reference number and prefixes it in
 * brackets to the subject. It then queues the mail through EMailInterface and renders the "sent"
 * view with the reference. Mail is the bound command bean; MailValidator, where it is configured,
 * rejects an empty from or to field.
 */
package com.pribevio.rbloois.example;

import com.pribevio.rbloois.email.EMailInterface;
import com.pribevio.rbloois.spring.AdvancedFormController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;
import org.springframework.web.servlet.ModelAndView;

/**
 * Example webapp: a form that queues an e-mail and shows its reference.
 */
public class MailFormController extends AdvancedFormController {

	protected ModelAndView processFormSubmission(HttpServletRequest request, HttpServletResponse response,
			Object command, BindException errors) throws Exception {
		Mail mail = (Mail) command;
		// The reference is drawn before sending so that the subject and the view show the same
		// value; subject "Hi" becomes "[yyMMdd/0001] Hi" for the day's first mail.
		String reference = EMailInterface.getRefNum();
		EMailInterface.send(mail.getFrom(), mail.getTo(), null, null,
				"[" + reference + "] " + mail.getSubject(), mail.getText());
		return new ModelAndView("sent", "reference", reference);
	}

	/** From and to must not be empty. */
	public static class MailValidator implements Validator {
		/**
		 * Only the exact Mail class is supported, not subclasses.
		 */
		public boolean supports(Class clazz) {
			return Mail.class.equals(clazz);
		}

		public void validate(Object command, Errors errors) {
			// rejectIfEmpty flags null or "", but accepts input that is only whitespace.
			ValidationUtils.rejectIfEmpty(errors, "from", "required", "must not be empty");
			ValidationUtils.rejectIfEmpty(errors, "to", "required", "must not be empty");
		}
	}

	/** The form's command. */
	public static class Mail {
		private String from;
		private String to;
		private String subject;
		private String text;

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public String getTo() {
			return to;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
