/*
 * Mouse handler that makes each click toggle a row of the dialog's contact list, keeping the
 * chosen rows as Integer indices in the dialog's contacts list. A click removes the clicked index
 * if it is already held and appends it otherwise. The list selection is then cleared and rebuilt
 * from those indices, so it mirrors them exactly.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ListSelectionToggler extends MouseAdapter {
    private final MailDialog model;
    private ThemedList list;
    @Override
    public void mouseClicked(MouseEvent mouseevent) {
        // Does nothing until both the list, captured once in the constructor, and the dialog's
        // contacts are set.
        if(list == null || model.contacts == null)
            return;
         int idx = list.locationToIndex(mouseevent.getPoint());
         boolean found = false;
         for(int i = 0; i < model.contacts.size(); i++)
             if(((Integer)model.contacts.get(i)).intValue() == idx)
             {
                 model.contacts.remove(i);
                 found = true;
                 break;
             }

         if(!found)
            model.contacts.add(new Integer(idx));
         list.clearSelection();
         for(int i = 0; i < model.contacts.size(); i++)
         {
             int j = ((Integer)model.contacts.get(i)).intValue();
             list.addSelectionInterval(j, j);
         }
     }

     ListSelectionToggler(MailDialog maildialog)
     {
         super();
         model = maildialog;
         list = model.contactList;
     }
}
