/*
 * Groups ElementAttribute changes so they can be applied together and reverted together. The list
 * given to the constructor is stored as is rather than copied, so later changes to it are seen
 * here. Every element must be an ElementAttribute, or apply and undo throw ClassCastException.
 */
package com.rentator.atn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatchGraphUpdate
{
        private List _updates;

        public BatchGraphUpdate(List updates){
                _updates = updates;
        }

        public BatchGraphUpdate(){
                _updates = new ArrayList();
        }

        public void add(ElementAttribute ea){
                _updates.add(ea);
        }

        public boolean isEmpty(){
                return _updates.isEmpty();
        }

        public void apply(){
                for (Iterator i = _updates.iterator(); i.hasNext() ; ){
                        ElementAttribute ea = (ElementAttribute)i.next();
                    ea.apply();
                }
        }

        public void undo(){
            // undo in reverse order of application
            for (int i = _updates.size() - 1; i >= 0; i--){
                ((ElementAttribute)_updates.get(i)).undo();
            }
        }
}
