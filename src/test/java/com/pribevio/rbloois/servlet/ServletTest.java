/*
 * Tests for session support, the page sorter and tag helpers, using Spring's mock request and
 * session, which are new for each test. A session must be attached to the request before
 * SessionSupport is used, because a request without one is refused.
 */
package com.pribevio.rbloois.servlet;

import static org.junit.Assert.*;

import com.pribevio.rbloois.LogCapture;
import com.pribevio.rbloois.util.AssertionFailure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.struts.tiles.ComponentContext;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class ServletTest {

    private final MockHttpServletRequest request = new MockHttpServletRequest();
    private final MockHttpSession session = new MockHttpSession();

    @Test
    public void sessionKeepsTheUserUntilLogout() {
        request.setSession(session);
        SessionUser user = new SessionUser() {
        };
        SessionSupport.storeUser(request, user);
        assertSame(user, SessionSupport.getUser(request));
        // logout invalidates the whole session, not only the stored user.
        SessionSupport.logout(request);
        assertTrue(session.isInvalid());
    }

    @Test
    public void sessionCacheKeepsTheTenNewestEntries() throws Exception {
        request.setSession(session);
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < 11; i++) {
            // The 2 ms pause keeps the eleven stores apart in time, so no two entries are created
            // in the same millisecond.
            Thread.sleep(2);
            keys.add(SessionSupport.storeInSessionCache(request, "value" + i));
        }
        // Eleven stores into a ten-entry cache evict the oldest entry, value0; the other ten
        // remain reachable by their keys.
        assertEquals("value1", SessionSupport.retrieveFromSessionCache(request, keys.get(1)));
        assertEquals("value10", SessionSupport.retrieveFromSessionCache(request, keys.get(10)));
        // An evicted key and a key that was never issued both raise CacheEntryNotFoundException.
        for (String key : Arrays.asList(keys.get(0), "unknown")) {
            try {
                SessionSupport.retrieveFromSessionCache(request, key);
                fail(key);
            } catch (CacheEntryNotFoundException expected) {
            }
        }
    }

    @Test(expected = AssertionFailure.class)
    public void noSessionIsRefused() {
        // The request has no session, so getUser fails its check with AssertionFailure.
        SessionSupport.getUser(request);
    }

    @Test
    public void pageSorterTogglesTheColumnUnderSort() {
        PageSorter sorter = new PageSorter();
        sorter.init();
        List<Integer> data = new ArrayList<Integer>(Arrays.asList(3, 1, 2));
        // After an ascending sort on column 3, the next link for that column asks for descending,
        // while other columns start ascending; parameters are written HTML-escaped as &amp;.
        sorter.sort(data, Comparator.<Integer>naturalOrder(), 3, false);
        assertEquals(Arrays.asList(1, 2, 3), data);
        assertEquals("&amp;sort=3", sorter.getSortParam());
        assertEquals("&amp;sort=3&amp;desc=true", sorter.getNextSortParam().get(3L));
        assertEquals("&amp;sort=2", sorter.getNextSortParam().get(2L));
        // Column 0 is left out of the sort parameter, so only desc=true remains, and its next link
        // flips back to ascending.
        sorter.sort(data, Comparator.<Integer>naturalOrder(), 0, true);
        assertEquals(Arrays.asList(3, 2, 1), data);
        assertEquals("&amp;desc=true", sorter.getSortParam());
        assertEquals("&amp;sort=0", sorter.getNextSortParam().get(0L));
    }

    @Test
    public void tilesContextIsReadFromTheRequest() {
        ComponentContext context = new ComponentContext();
        context.putAttribute("body", "page");
        // Tiles looks up the component context under this request attribute name.
        request.setAttribute("org.apache.struts.taglib.tiles.CompContext", context);
        TagUtil tags = new TagUtil(request);
        assertTrue(tags.hasContent("body"));
        assertFalse(tags.hasContent("menu"));
        LogCapture capture = LogCapture.attach("servlettest");
        // Logs each attribute with its type, then a separator line, then the names of the
        // context's attributes.
        ServletUtil.logRequestAttributes(Logger.getLogger("servlettest"), request);
        assertEquals(Arrays.asList("org.apache.struts.taglib.tiles.CompContext is a " + ComponentContext.class.getName(),
                "--------", "body"), capture.lines);
    }
}
