/*
 * Checks managed-object behavior through one keyed type, Item, whose ByColorSize key covers both
 * of its fields and whose delete trigger counts its calls. The query helper builds a key query for
 * a color and size pair. The tests use it to look objects up after they are created, deleted or
 * rolled back. The first two tests create Items outside any explicit transaction. The third
 * creates and deletes inside a Transaction that throws Rollback, then checks what survived.
 */
package com.lanbeto.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.standin.ObjectStore;

import org.junit.jupiter.api.Test;

class ManagedObjectTest
{
    @Managed
    @KeyList(keys = @Key(name = "ByColorSize", fields = { "color", "size" }))
    static class Item implements DeleteTrigger
    {
        final String color;
        final int size;
        // Counts uponDelete calls; the delete test expects 1 after deleting the same object twice.
        int deletes;

        Item(String color, Integer size)
        {
            this.color = color;
            this.size = size;
        }

        @Override
        public void uponDelete()
        {
            deletes++;
        }
    }

    private static KeyQuery<Item> query(String color, int size)
    {
        // Each call builds its own KeyManager and query, so one lookup shares nothing with the
        // next.
        KeyQuery<Item> query = new KeyManager<Item>().createKeyQuery(Item.class, "ByColorSize");
        KeyFieldValueList values = new KeyFieldValueList();
        values.add("color", color);
        values.add("size", size);
        // The values name both key fields of the KeyList, color and size, so the query matches on
        // the full key.
        query.defineQuery(values);
        return query;
    }

    @Test
    void keyQueryFindsByAllKeyFieldsAndCreatesOnce()
    {
        Item red = new Item("red", 1);
        new Item("red", 2);
        assertSame(red, query("red", 1).getSingleResult(LockMode.READLOCK));
        assertNull(query("blue", 1).getSingleResult(LockMode.READLOCK));

        // With no match, getOrCreateSingleResult is expected to create an Item from the query
        // values, so its color reads blue; the repeated call must return that same object, not a
        // second one.
        Item blue = query("blue", 1).getOrCreateSingleResult(LockMode.WRITELOCK, null);
        assertNotNull(blue);
        assertEquals("blue", blue.color);
        assertSame(blue, query("blue", 1).getOrCreateSingleResult(LockMode.WRITELOCK, null));
        assertSame(blue, query("blue", 1).getSingleResult(LockMode.READLOCK));
    }

    @Test
    void deleteRunsTriggerOnceAndEmptiesTheObject()
    {
        Item item = new Item("green", 3);
        assertFalse(ManagedObject.isEmpty(item));
        ManagedObject.delete(item);
        // The second delete must not run the trigger again.
        ManagedObject.delete(item);
        assertEquals(1, item.deletes);
        assertTrue(ManagedObject.isEmpty(item));
        assertNull(query("green", 3).getSingleResult(LockMode.READLOCK));
    }

    @Test
    void rollbackTakesBackCreatedAndDeletedObjects()
    {
        Item kept = new Item("white", 4);
        // A one-element array lets the anonymous Transaction hand back the object it creates,
        // since an inner class can only capture effectively final locals.
        Item[] created = new Item[1];
        new Transaction("rolled back")
        {
            @Override
            protected void run() throws Rollback
            {
                created[0] = new Item("black", 5);
                ManagedObject.delete(kept);
                throw new Rollback();
            }
        }.execute();
        // After Rollback, the object created inside is expected to be emptied and the deleted one
        // to be back in the ObjectStore.
        assertTrue(ManagedObject.isEmpty(created[0]));
        assertTrue(ObjectStore.contains(kept));
        assertFalse(Transaction.isActive());
    }
}
