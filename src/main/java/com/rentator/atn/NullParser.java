/*
 * A parser that ignores every line and returns a fresh empty update list.
 */
package com.rentator.atn;

import java.util.ArrayList;
import java.util.List;

public class NullParser implements LogParser
{
        public List parse(Visualization vis , String aString , String prefix){
                return new ArrayList();
        }
}
