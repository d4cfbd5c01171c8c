/*
 * Tracks the lowest and highest of five luma samples per frame, accumulating over calls until
 * reset, and reports blank while every sampled value is equal.
 */
package com.duanqu.qupai.preview;

public class LumaBlankDetector {
    private int _LumaValueMax = 0;
    private int _LumaValueMin = 0xff;

    private int _Width;
    private int _Height;

    private final int[] _PixelOffsetList = new int[5];

    public void reset(int width, int height) {
        _LumaValueMin = 0xff;
        _LumaValueMax = 0;
        _Width = width;
        _Height = height;
        _PixelOffsetList[0] = 0;
        _PixelOffsetList[1] = _Width;
        _PixelOffsetList[2] = _Width * (_Height - 1);
        _PixelOffsetList[3] = _Width * _Height - 1;
        // Offsets in a row-major plane of one byte per pixel: top-left, start of second row, start
        // of last row, last pixel and center; a 4x4 frame gives 0, 4, 12, 15 and 10.
        _PixelOffsetList[4] = _Width * _Height / 2 + _Width / 2;
    }

    public boolean addSample(byte[] buf) {
        boolean changed = false;
        for (int i : _PixelOffsetList) {
            if (addLumaPixel(buf[i])) {
                changed = true;
            }
        }
        return changed;
    }

    private boolean addLumaPixel(int y) {
        // Masks the signed byte to 0..255, so byte -1 counts as 255.
        int signalValue = y & 0xff;
        boolean changed = false;

        if (signalValue > _LumaValueMax) {
            changed = true;
            _LumaValueMax = signalValue;
        }

        if (signalValue < _LumaValueMin) {
            changed = true;
            _LumaValueMin = signalValue;
        }

        return changed;
    }

    public boolean isBlank() {
        return _LumaValueMax <= _LumaValueMin;
    }

    public int getLumaValueMin() { return _LumaValueMin; }
    public int getLumaValueMax() { return _LumaValueMax; }
}
