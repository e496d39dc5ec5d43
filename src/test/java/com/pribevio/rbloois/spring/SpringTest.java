/*
 * Tests AdvancedFormController through a small FormController subclass, and also the example
 * dispatcher servlet and HandlerExceptionResolver. The request helper builds a mock request on one
 * shared session from name/value pairs and passes it to the controller. A GET shows the form, and
 * a POST binds, validates, and then either shows the form again or processes it. Session-form mode
 * depends on that shared session to carry the command from GET to POST.
 */
package com.pribevio.rbloois.spring;

import static org.junit.Assert.*;

import com.pribevio.rbloois.LogCapture;
import com.pribevio.rbloois.example.MailFormController;
import com.pribevio.rbloois.model.AuthenticationFailedException;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletException;

import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;
import org.springframework.web.servlet.ModelAndView;

public class SpringTest {

    /**
     * Uses wrapper number types so that an empty field can bind as null.
     */
    public static class Form {
        private String name;
        private Integer age;
        private Long count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }

        public Long getCount() {
            return count;
        }

        public void setCount(Long count) {
            this.count = count;
        }
    }

    static class FormController extends AdvancedFormController {
        FormController() {
            setCommandClass(Form.class);
            setCommandName("form");
            setFormView("form");
            // The validator accepts every class and requires only name, so any POST with a
            // non-empty name reaches processFormSubmission.
            setValidator(new Validator() {
                public boolean supports(Class<?> clazz) {
                    return true;
                }

                public void validate(Object target, Errors errors) {
                    ValidationUtils.rejectIfEmpty(errors, "name", "required");
                }
            });
        }

        protected ModelAndView processFormSubmission(javax.servlet.http.HttpServletRequest request,
                javax.servlet.http.HttpServletResponse response, Object command,
                org.springframework.validation.BindException errors) {
            // Successful submissions go to view "done" with the bound command under "form", which
            // the tests read back.
            return new ModelAndView("done", "form", command);
        }
    }

    private final FormController controller = new FormController();
    private final MockHttpSession session = new MockHttpSession();

    /**
     * parameters must alternate name and value; the loop reads them two at a time.
     */
    private ModelAndView request(String method, String... parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(method, "/form.html");
        request.setSession(session);
        for (int i = 0; i < parameters.length; i += 2) {
            request.addParameter(parameters[i], parameters[i + 1]);
        }
        return controller.handleRequest(request, new MockHttpServletResponse());
    }

    private static Form form(ModelAndView mav) {
        return (Form) mav.getModel().get("form");
    }

    @Test
    public void getShowsTheFormWithRequestValues() throws Exception {
        // A GET still binds request parameters into the new command, but only shows the form view.
        ModelAndView mav = request("GET", "name", "x");
        assertEquals("form", mav.getViewName());
        assertEquals("x", form(mav).getName());
    }

    @Test
    public void rejectedPostShowsTheFormWithErrors() throws Exception {
        // An empty name fails validation; the errors are stored under
        // BindingResult.MODEL_KEY_PREFIX + "form" and the form view is shown again.
        ModelAndView mav = request("POST", "name", "");
        assertEquals("form", mav.getViewName());
        assertTrue(((BindingResult) mav.getModel().get(BindingResult.MODEL_KEY_PREFIX + "form")).hasFieldErrors("name"));
    }

    @Test
    public void validPostIsProcessedWithEmptyNumbersAsNull() throws Exception {
        // An empty age or count binds as null instead of causing a conversion error, and "7"
        // converts to Long 7.
        ModelAndView mav = request("POST", "name", "x", "age", "", "count", "");
        assertEquals("done", mav.getViewName());
        assertNull(form(mav).getAge());
        assertNull(form(mav).getCount());
        assertEquals(Long.valueOf(7), form(request("POST", "name", "x", "count", "7")).getCount());
    }

    @Test
    public void sessionFormKeepsTheCommandFromGetToPost() throws Exception {
        // In session-form mode the command created for the GET is kept in the session and reused,
        // so the POST returns the same instance.
        controller.setSessionForm(true);
        Form shown = form(request("GET"));
        ModelAndView mav = request("POST", "name", "x");
        assertEquals("done", mav.getViewName());
        assertSame(shown, form(mav));
    }

    @Test
    public void dispatcherSetsUtf8AndLogsTheRequest() throws Exception {
        // The servlet context is rooted at src/test/webapp so the dispatcher finds its WEB-INF
        // files on disk.
        MockServletContext context = new MockServletContext("src/test/webapp", new FileSystemResourceLoader());
        DispatcherServletExample dispatcher = new DispatcherServletExample();
        dispatcher.init(new MockServletConfig(context, "example"));
        MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "/mail.html");
        request.addParameter("subject", "Hi");
        MockHttpServletResponse response = new MockHttpServletResponse();
        LogCapture capture = LogCapture.attach(DispatcherServletExample.class.getName());
        // The encoding must be UTF-8 before the request is logged, because reading parameters
        // fixes the encoding. The log holds the method with the URL, then one line per parameter.
        dispatcher.service(request, response);
        assertEquals("utf-8", request.getCharacterEncoding());
        assertTrue(capture.lines.toString(),
                capture.lines.containsAll(Arrays.asList("GET http://localhost:80/mail.html", "subject = [Hi]")));
        // mail.html resolves to the JSP under WEB-INF, and the bound command is exposed as request
        // attribute "mail".
        assertEquals("/WEB-INF/jsp/mail.jsp", response.getForwardedUrl());
        assertEquals("Hi", ((MailFormController.Mail) request.getAttribute("mail")).getSubject());
    }

    @Test
    public void exceptionResolverUnwrapsCheckedCauses() {
        HandlerExceptionResolver resolver = new HandlerExceptionResolver();
        MockHttpServletRequest request = new MockHttpServletRequest();
        MockHttpServletResponse response = new MockHttpServletResponse();
        // A wrapped AuthenticationFailedException gives the error view with a fixed message.
        ModelAndView mav = resolver.resolveException(request, response, null,
                new ServletException(new AuthenticationFailedException()));
        assertEquals("error", mav.getViewName());
        assertEquals("You are not authorized for this action", mav.getModel().get("message"));
        IOException cause = new IOException("disk");
        // Nested ServletExceptions are unwrapped down to the checked IOException, which is exposed
        // as "exception".
        mav = resolver.resolveException(request, response, null, new ServletException(new ServletException(cause)));
        assertEquals("error", mav.getViewName());
        assertSame(cause, mav.getModel().get("exception"));
        // An unchecked cause is not unwrapped, so the outer ServletException itself is exposed.
        ServletException wrapper = new ServletException(new IllegalStateException());
        assertSame(wrapper, resolver.resolveException(request, response, null, wrapper).getModel().get("exception"));
    }
}
