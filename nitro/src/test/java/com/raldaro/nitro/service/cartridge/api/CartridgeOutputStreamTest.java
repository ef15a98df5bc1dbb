package com.raldaro.nitro.service.cartridge.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import org.junit.Test;

public class CartridgeOutputStreamTest {

    private final Cartridge mCartridge = new Cartridge(new Identity("Test", "1.0.0"));
    private final Component mComponent = new Component(new Identity("comp", "1.0.0"), "JBoss Artifacts");

    {
        mCartridge.setHashAlgorithm("SHA-1");
    }

    private static String sha1(String data) throws Exception {
        return CartridgeUtil.base64Encode(MessageDigest.getInstance("SHA-1").digest(data.getBytes("UTF-8")));
    }

    private static void write(CartridgeOutputStream cos, String data) throws Exception {
        byte[] bytes = data.getBytes("UTF-8");
        cos.write(bytes, 0, bytes.length);
    }

    /** The last item, written without closeEntry before close, gets its size and hash. */
    @Test
    public void lastItemGetsSizeAndHashOnClose() throws Exception {
        Item item = new CartFile("a.txt", "a.txt");
        CartridgeOutputStream cos = new CartridgeOutputStream(new ByteArrayOutputStream());
        cos.putNextEntry(mCartridge, mComponent, item);
        write(cos, "hello");
        cos.close();

        assertEquals(5, item.getSize());
        assertEquals(sha1("hello"), item.getHash());
    }

    /** Putting an item whose path was already added leaves the open item's size and hash alone. */
    @Test
    public void duplicateItemPathLeavesOpenItemAlone() throws Exception {
        Item first = new CartFile("a.txt", "a.txt");
        Item second = new CartFile("b.txt", "b.txt");
        CartridgeOutputStream cos = new CartridgeOutputStream(new ByteArrayOutputStream());
        cos.putNextEntry(mCartridge, mComponent, first);
        write(cos, "aaa");
        cos.closeEntry();
        cos.putNextEntry(mCartridge, mComponent, second);
        write(cos, "bb");
        assertFalse(cos.putNextEntry(mCartridge, mComponent, new CartFile("a.txt", "a.txt")));
        cos.closeEntry();
        cos.close();

        assertEquals(3, first.getSize());
        assertEquals(sha1("aaa"), first.getHash());
        assertEquals(2, second.getSize());
        assertEquals(sha1("bb"), second.getHash());
    }
}
