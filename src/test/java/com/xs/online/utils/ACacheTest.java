/*
 * Tests that ACache values given a lifetime in seconds vanish after it while others stay, and that
 * Serializable objects come back with their fields until removed.
 */
package com.xs.online.utils;

import com.xs.online.bean.MessageEntity;
import com.xs.online.bean.ServerDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

    @Test
    public void valueWithLifetimeIsGoneAfterItAndOthersStay() throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // A one-second lifetime on the slides; the user entry has none, so it never expires.
        cache.put(MySatatic.ACache_Slide, "{\"slide\":[]}", 1);
        cache.put(MySatatic.ACache_User, "{\"id\":1}");
        assertEquals("{\"slide\":[]}", cache.getAsString(MySatatic.ACache_Slide));
        // 1.1 s is just past the one-second lifetime, so the slides read as null while the user is
        // still there.
        Thread.sleep(1100);
        assertNull(cache.getAsString(MySatatic.ACache_Slide));
        assertEquals("{\"id\":1}", cache.getAsString(MySatatic.ACache_User));
    }

    @Test
    public void serializableObjectsComeBackUntilRemoved() {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        ServerDataBean.ServerBean server = new ServerDataBean.ServerBean();
        server.setId(7);
        server.setName("节点");
        server.setLine_data("client\nremote 127.0.0.1 1194");
        server.setVip(2);
        // Both objects go in through put and come back through getAsObject, which needs a cast to
        // the stored type.
        cache.put(MySatatic.ACache_select_Server1, server);
        cache.put(MySatatic.ACache_Message, new MessageEntity(1, "系统", "准备好了", 123L));

        ServerDataBean.ServerBean back = (ServerDataBean.ServerBean) cache.getAsObject(MySatatic.ACache_select_Server1);
        assertEquals(7, back.getId());
        assertEquals("节点", back.getName());
        // The multi-line string must come back unchanged, newline included.
        assertEquals("client\nremote 127.0.0.1 1194", back.getLine_data());
        assertEquals(2, back.getVip());
        MessageEntity message = (MessageEntity) cache.getAsObject(MySatatic.ACache_Message);
        assertEquals("准备好了", message.getMsg());
        assertEquals(123L, message.getTime());

        // remove returns true only when an entry existed; a second call returns false, and a key
        // never stored reads as null.
        assertTrue(cache.remove(MySatatic.ACache_select_Server1));
        assertNull(cache.getAsObject(MySatatic.ACache_select_Server1));
        assertNull(cache.getAsObject(MySatatic.ACache_select_Server2));
        assertFalse(cache.remove(MySatatic.ACache_select_Server1));
    }
}
