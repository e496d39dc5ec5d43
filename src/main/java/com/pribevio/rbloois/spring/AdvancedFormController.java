package com.pribevio.rbloois.spring;

import java.beans.PropertyEditor;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.propertyeditors.CustomNumberEditor;
import org.springframework.util.Assert;
import org.springframework.validation.BindException;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.BaseCommandController;

/**
 * Class for handling form-based flows. In other words: two views for one object.<p>
 * 
 * This class is an &quot;universal&quot; way of handling the form and catching the 
 * data.
 */

public abstract class AdvancedFormController extends BaseCommandController {

	private String formView;

	/**
	 * By default each request gets a fresh command from createCommand.
	 */
	private boolean sessionForm = false;

	/**
	 * Set the View to show in the first request.
	 */
	public void setFormView(String view) {
		this.formView = view;
	}

	/**
	 * Return the view to show in the first request.
	 */
	public String getFormView() {
		return formView;
	}

	/**
	 * Set if a session form object should be used. Default is "false".
	 * 
	 * The session object is created when the form first shows.
	 */
	public void setSessionForm(boolean session) {
		this.sessionForm = session;
	}

	/**
	 * Return a session form object should be used.
	 */
	public boolean isSessionForm() {
		return sessionForm;
	}

        /**
         * Registers number editors for Integer and Long that allow empty values.
         */
        protected void initBinder(HttpServletRequest request, ServletRequestDataBinder binder) throws Exception {

                // Place it to control Integer and Long properties
                
                PropertyEditor integerEditor = new CustomNumberEditor(Integer.class, true);
                // allowEmpty true binds an empty parameter as null instead of raising a type
                // mismatch error. This covers Integer and Long properties only; primitive int and
                // long fields keep the default conversion.
                binder.registerCustomEditor(Integer.class, integerEditor);

                PropertyEditor longEditor = new CustomNumberEditor(Long.class, true);
                binder.registerCustomEditor(Long.class, longEditor);
                
                super.initBinder(request, binder);
                
        }

	/**
	 * Handle form submission
	 */
	protected final ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Only a POST counts as a submission; any other method shows a new form.
		if (!isFormSubmission(request)) {

			return showNewForm(request, response);

		} else {

			return doFormSubmission(request, response);

		}
	}

	/**
	 * Show the form when we have no form submission.
	 */
	protected final ModelAndView showNewForm(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// With a session form, this replaces any command already stored, so reopening the form
		// discards earlier input.
		Object               command = formBackingObject(request, true);
		ServletRequestDataBinder binder  = createBinder(request, command);

		beforeBind(request, command, true);
		// Request parameters are bound on first display too, so query values prefill the form.
		// Binding errors are shown, but no validator runs.
		binder.bind(request);
		onBind(request, command, binder.getErrors());
		afterBind(request, command, binder.getErrors(), true);

		return showForm(request, response, command, binder.getErrors());
	}

	/**
	 * Return a form object, either a newly created one or a stored session one.
	 */
	protected Object formBackingObject(HttpServletRequest request, boolean initial) throws Exception {

		if (isSessionForm()) {

			String formName = getFormSessionAttributeName();

			HttpSession session = request.getSession(false);
			// Spring's Assert throws IllegalArgumentException here; the session must have been
			// created earlier.
			Assert.notNull(session);

			if (initial) {

				Object command = createCommand();
				session.setAttribute(formName, command);
				return command;

			} else {

				// A submission with no earlier form display, or after the session expired, fails
				// this assertion.
				Object command = session.getAttribute(formName);
				Assert.notNull(command);
				return command;
			}

		} else {
			return createCommand();
		}
	}

	/**
	 * Get the attribute name under which the session form will be stored.
	 * 
	 * The default implementation uses the controller's class name and the command name.
	 */
	protected String getFormSessionAttributeName() {
		// The class name keeps two controllers with the same command name from sharing a session
		// form.
		return getClass().getName() + ".FORM." + getCommandName();
	}

	/**
	 * Implementation to perform something after the bind process.
	 */
	protected void afterBind(HttpServletRequest request, Object command, Errors errors, boolean initial) throws Exception {
		
	}

	/**
	 * Show the form, rendering the form view with the given model.
	 */
	protected ModelAndView showForm(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors)
		throws Exception {

		// The model holds the command and its errors. Reference data is added afterwards and
		// overwrites any equal keys.
		Map model = errors.getModel();
		Map referenceData = referenceData(request, command, errors);
		if (referenceData != null) {
			model.putAll(referenceData);
		}

		return new ModelAndView(getFormView(), model);
	}

	/**
	 * Create the reference data model for the form.
	 */
	protected Map referenceData(HttpServletRequest request, Object command, Errors errors) throws Exception {
		return null;
	}

	/**
	 * Handle a form submission.
	 * 
	 * Binds and validates the request unless binding is suppressed, then
	 * calls onBindAndValidate.
	 * 
	 * The form gets shown again if there are binding or validation errors,
	 * for a form change request, or if processFormSubmission reports errors.
	 * Otherwise the result of processFormSubmission is returned.
	 */
	protected ModelAndView doFormSubmission(HttpServletRequest request, HttpServletResponse response)
		throws Exception {

		Object command = formBackingObject(request, false);
		ServletRequestDataBinder binder = createBinder(request, command);

		// With binding suppressed there are no errors, so the request goes straight to the
		// form-change check and processing.
		if (!suppressBinding(request)) {

			beforeBind(request, command, false);
			binder.bind(request);
			onBind(request, command, binder.getErrors());
			afterBind(request, command, binder.getErrors(), false);

			if (getValidators() != null) {
				// Validators run only if validateOnBinding is set and the request does not
				// suppress validation. onBindAndValidate runs either way, after them.
				if (isValidateOnBinding() && !suppressValidation(request)) {
					for (int i = 0; i < getValidators().length; i++) {
						ValidationUtils.invokeValidator(getValidators()[i], command, binder.getErrors());
					}
				}
			}
			onBindAndValidate(request, command, binder.getErrors());
		}

		if (binder.getErrors().hasErrors()) {
			return showForm(request, response, command, binder.getErrors());
		} else {
			if (isFormChangeRequest(request)) {
				return showForm(request, response, command, binder.getErrors());
			} else {
				ModelAndView result = processFormSubmission(request, response, command, binder.getErrors());
				// processFormSubmission may register errors. The form is then shown again and its
				// result discarded.
				if (binder.getErrors().hasErrors()) {
					return showForm(request, response, command, binder.getErrors());
				} else {
					return result;
				}
			}
		}
	}

	/**
	 * Called before binding, both when showing a new form and on form submission.
	 */
	protected void beforeBind(HttpServletRequest request, Object command, boolean initial) throws Exception {
		
	}

	/**
	 * Submit the form.
	 */
	protected ModelAndView processFormSubmission(
		HttpServletRequest request,
		HttpServletResponse response,
		Object command,
		BindException errors)
		throws Exception {
		// A null ModelAndView tells DispatcherServlet the request was fully handled and no view is
		// rendered.
		return null;
	}

	/**
	 * Check if the given request is a form submission.
	 * 
	 * The default implementation checks for POST requests.
	 */
	protected boolean isFormSubmission(HttpServletRequest request) {
		// The comparison is case-sensitive and exact.
		return "POST".equals(request.getMethod());
	}

	/**
	 * Check whether the submitted request indicates a form change
	 * (such as a locale or theme change) rather than a actual data submission.
	 * 
	 * A change request should show the form view but not process the form input.
	 * 
	 * The default implementation always returns false.
	 */
	protected boolean isFormChangeRequest(HttpServletRequest request) {
		return false;
	}

}
