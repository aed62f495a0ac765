package com.garnonia.mo.client.module.mochatsession.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnonia.mo.client.module.mochatsession.bean.BitmapBean;

import org.junit.Test;

import java.util.List;

/** The square group avatar of the session list: where each member's picture goes. */
public class BitmapUtilsTest {

    @Test
    public void membersFillRowsOfThreeWithTheShortRowCentredOnTop() {
        List<BitmapBean> five = BitmapUtils.layout(100, 4, 5);
        assertEquals(5, five.size());
        int cell = five.get(0).getWidth();
        assertEquals((100 - 4 * 4) / 3, cell);
        // two on top, centred; three below
        assertEquals(five.get(0).getY(), five.get(1).getY());
        assertEquals(five.get(2).getY(), five.get(4).getY());
        assertTrue(five.get(2).getY() > five.get(0).getY());
        assertEquals(100 - (five.get(1).getX() + cell), five.get(0).getX());
        // four make a 2x2 square, ten are cut to nine
        List<BitmapBean> four = BitmapUtils.layout(100, 4, 4);
        assertEquals(four.get(0).getX(), four.get(2).getX());
        assertEquals(9, BitmapUtils.layout(100, 4, 10).size());
        assertEquals(0, BitmapUtils.layout(100, 4, 0).size());
    }
}
