/*
 * Holds a list of ElementAttribute changes that apply sets in list order and undo resets from the
 * end backwards. The list passed to the constructor is used directly rather than copied. Any
 * element that is not an ElementAttribute makes apply or undo fail with a ClassCastException.
 */
package com.rentator.atn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatchUpdate
{
        private List _updates;

        public BatchUpdate(List updates){
                _updates = updates;
        }

        public BatchUpdate(){
                _updates = new ArrayList();
        }

        public void addElementAttribute(ElementAttribute ea){
                _updates.add(ea);
        }

        public boolean isEmpty(){
                return _updates.isEmpty();
        }

        /**
         * Later entries win when several of them set the same attribute.
         */
        public void apply(){
                for (Iterator i = _updates.iterator(); i.hasNext() ; ){
                        ElementAttribute ea = (ElementAttribute)i.next();
                        ea.apply();
                }
        }

        /**
         * Undo runs in reverse order of apply, so when entries share an attribute the first
         * entry's undo value remains.
         */
        public void undo(){
                for (int i = _updates.size() - 1; i >= 0; i--){
                        ElementAttribute ea = (ElementAttribute)_updates.get(i);
                        ea.undo();
                }
        }
}
