package com.lanbeto.platform.management;

import java.io.ByteArrayOutputStream;

// Only used within this package. Hence package access.
class ResultsArray extends ByteArrayOutputStream
{
    // Just give someone else a copy
    byte[] array()
    {
        // toByteArray() returns a new copy, so later put() calls do not change arrays already
        // handed out.
        return toByteArray();
    }  

    // Unlike write(byte[]), this version declares no IOException
    void put(byte[] b)
    {
        write(b, 0, b.length);
    }  
}
