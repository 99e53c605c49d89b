/*
 * Keeps a list of table objects in which N_ID serves as the identity. The add and change methods
 * put an item back at the position of an element with the same N_ID, replacing it, and the lookups
 * and removals compare N_ID values in a linear scan.
 */
package com.minedor.reminderslite.database;

import android.text.TextUtils;

import java.util.ArrayList;

public class ElementArray <T extends Tables.A_OBJECT> extends ArrayList< T >
{
    private static final long serialVersionUID = 1L;

    public ElementArray()
    {
        super();
    }

    public ElementArray( ElementArray<T> array )
    {
        super( array );
    }

    /**
     * Replaces the element that has the same N_ID in place, or appends the item when there is
     * none.
     */
    public void addItem( T item )
    {
        int index = indexOfElement( item );
        removeElement( item );
        if( index != -1 )
            add( index, item );
        else
            add( item );
    }

    /**
     * Works like addItem, except that a new item goes to the front.
     */
    public void addItemTop( T item )
    {
        int index = indexOfElement( item );
        removeElement( item );
        if( index != -1 )
            add( index, item );
        else
            add( 0, item );
    }

    public void changeElement( T item )
    {
        int index = indexOfElement( item );
        removeElement( item );
        if( index != -1 )
            add( index, item );
        else
            add(  item );
    }

    public boolean containsElement( T item )
    {
        for( int i = 0; i < super.size(); i++ )
        {
            if( super.get( i ).N_ID.equals( item.N_ID ) )
                return true;
        }
        return false;
    }

    /**
     * Reports whether any element's public field of the given name equals the item's; a missing
     * field or a null value on item ends in false through the empty catch.
     */
    public boolean containsField( T item, String field )
    {
        try
        {
            Object value  = item.getClass().getField( field ).get( item );
            for( int i = 0; i < super.size(); i++ )
            {
                Object val = super.get( i ).getClass().getField( field ).get( super.get( i ) );
                if( value.equals( val ) )
                    return true;
            }
        } catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Returns the first element whose N_ID equals id, or null for a null id or no match;
     * TextUtils.equals also accepts a null N_ID on an element.
     */
    public T getItemForId( String id )
    {
        T toPlay = null;
        if( id == null )
            return null;

        for( int i = 0; i < super.size(); i++ )
        {
            T it = super.get( i );

            if( it != null && TextUtils.equals( it.N_ID , id ) )
            {
                toPlay = it;
                break;
            }
        }
        return toPlay;
    }

    public int indexOfElement( T item )
    {
        for( int i = 0; i < super.size(); i++ )
        {
            T list = super.get( i );
            if( list != null )
            {
                if( list.N_ID.equals( item.N_ID ) )
                    return i;
            }
        }
        return -1;
    }

    public void removeElement( T item )
    {
        removeForId( item.N_ID );
    }

    /**
     * Removes only the first element with that N_ID.
     */
    public void removeForId( String id )
    {
        for( int i = 0; i < super.size(); i++ )
        {
            T list = super.get( i );
            if( list != null )
            {
                if( list.N_ID.equals( id ) )
                {
                    super.remove( i );
                    break;
                }
            }
        }
    }

}
