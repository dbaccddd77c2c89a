/*
 * Exposes the document's signature fields as a java.util.List whose contents live behind a native
 * handle: get, size and positional insert each make a native call, and every other read is built
 * from them. Each get wraps the returned handle in a new Java object through
 * SignatureField.createDynamicObject, so searches compare with equals rather than identity. Only
 * insertion at an index changes the list; add without an index, set, remove by index and clear
 * throw UnsupportedOperationException. Iteration and subList use IndexedIterator and SubList,
 * which call back into this list by index.
 */
package com.obbetra.pdf;

import com.obbetra.internal.NativeObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Represents the list of signature fields in the document.
 * 
 */
public class SignatureFieldList extends NativeObject implements List< SignatureField > {

    protected SignatureFieldList( long handle ) {
        super( handle );
    }

    public static SignatureFieldList createDynamicObject( long handle ) {
        return new SignatureFieldList( handle );
    }
    
    @Override
    public boolean addAll( Collection< ? extends SignatureField > elements ) {
        // Null input throws NullPointerException, while an empty collection returns false before
        // any element is touched.
        if ( elements == null ) {
            throw new NullPointerException("'elements'");
        }
        if ( elements.isEmpty() ) {
            return false;
        }

        for( SignatureField element: elements ) {
            this.add( element );
        }
        return true;
    }

    
    @Override
    public boolean addAll( int start, Collection< ? extends SignatureField > elements ) {
        if ( elements == null ) {
            throw new NullPointerException("'elements'");
        }
        if ( elements.isEmpty() ) {
            return false;
        }
        
        // Elements go in at consecutive positions so their order is kept; e.g. start 2 with three
        // elements inserts at 2, 3 and 4.
        int idx = start;
        for( SignatureField element: elements ) {
            this.add( idx++, element );
        }
        return true;
    }

    @Override
    public boolean contains( Object object ) {
        // A null argument throws rather than returning false, and each wrapper the iterator
        // creates is tested with item.equals.
        if ( object == null ) {
            throw new NullPointerException("'object'");
        }

        for( SignatureField item: this ) {
            if ( item.equals( object ) ) {
                return true;
            }
        }
        return false;
    }
    

    @Override
    public boolean containsAll( Collection< ? > objects ) {
        for( Object o: objects ) {
            if ( !this.contains( o ) ) {
                return false;
            }
        }
        return true;
    }


    @Override
    public boolean isEmpty() {
        return( this.size() == 0 );
    }


    @Override
    public Iterator< SignatureField > iterator() {
        return this.listIterator();
    }


    @Override
    public ListIterator< SignatureField > listIterator() {
        return this.listIterator( 0 );
    }


    @Override
    public ListIterator< SignatureField > listIterator( int index ) {
        // index is not range checked here; the iterator reads this list by index through get.
        return ( new IndexedIterator< SignatureField >( this, index ) );
    }


    @Override
    public boolean remove( Object object ) {
        if ( object == null ) {
            throw new NullPointerException("'object'");
        }

        // Only the first match is taken, found by the forward scan in indexOf.
        final int index = indexOf( object );
        if ( index < 0 ) {
            return false;
        }
        this.remove( index );
        return true;
    }

	@Override
	public boolean removeAll( Collection< ? > objects ) {
		if ( objects == null ) {
			throw new NullPointerException("'objects'");
		}
        // Calls remove(Object) once per entry of objects, so each entry takes out at most one
        // matching field; the result is true if any call did.
        boolean result = false;
        for( Object o: objects ) {
            result |= this.remove( o );
        }
        return result;
	}


	@Override
	public boolean retainAll( Collection< ? > objects ) {
		if ( objects == null ) {
			throw new NullPointerException("'objects'");
		}
        boolean modified = false;
        Iterator< SignatureField > it = this.iterator();
        while( it.hasNext() ) {
            if ( !objects.contains( it.next() ) ) {
                it.remove();
                modified = true;
            }
        }
        return modified;
	}

	@Override
	public List< SignatureField > subList( int start, int end ) {
        // SubList takes a start and a count, so end - start is passed; e.g. subList(1, 4) covers
        // indices 1 to 3. Neither bound is checked here.
        return ( new SubList< SignatureField >( this, start, end - start ) );
	}


    @Override
    public Object[] toArray() {
        final Object[] array = new Object[ size() ];
        for ( int i = 0; i < size(); i++ ) {
            array[ i ] = this.get( i );
        }
        return array;
    }


    @Override
    public < T > T[] toArray( final T[] contents ) {
        int size = size(), index = 0;
        T[] result = contents;
        // A too-short array is replaced by a new one of the same component type sized to the list;
        // a longer one is kept and gets null just after the last element, e.g. size 2 in a
        // length-5 array puts null at index 2.
        if ( size > result.length ) {
            @SuppressWarnings( "unchecked" )
            // the runtime type of the array is the same as the type of the
            // result array
            final T[] newArray = (T[])Array.newInstance( result.getClass().getComponentType(), size );
            result = newArray;
        } else if ( size < result.length ) {
            result[ size ] = null;
        }
        for ( Iterator< SignatureField > it = this.iterator(); it.hasNext(); ) {
            result[ index++ ] = (T)it.next();
        }
        return result;
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException( "Method 'clear' is not supported by this class." );
    }

    @Override
    public int indexOf( final Object object ) {
        if ( object == null ) {
            throw new NullPointerException("'obj'");
        }
        // size() and get(i) run on every step, each a native call; the first i whose element
        // equals object wins.
        for ( int i = 0; i < size(); i++ ) {
            if ( object.equals( this.get( i ) ) ) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int lastIndexOf( final Object object ) {
        if ( object == null ) {
            throw new NullPointerException("'obj'");
        }
        // Same scan run from the end, so the highest matching index is returned, or -1.
        for ( int i = size() - 1; i >= 0; i-- ) {
            if ( object.equals( this.get( i ) ) ) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean add( final SignatureField object ) {
        throw new UnsupportedOperationException( "Method 'add' is not supported by this class." );
    }

    @Override
    public void add( int index, SignatureField element ) {
        if ( element == null ) {
            throw new NullPointerException("'element'");
        }
        // Both the element's native handle and the object itself are passed; a false return marks
        // a failed native insert and hands the stored error to throwLastRuntimeException.
        if ( !insertNative( this.getHandle(), index, this.getHandle( element ), element ) ) {
            this.throwLastRuntimeException(false);
        }
    }

    private native boolean insertNative( long handle, int index, long elementHandle, SignatureField element );


    /**
     * Gets the signature field at the given index.
     */
    @Override
    public SignatureField get( int index ) {
        // Index checking is left to the native side; createObject handles the returned handle.
        return this.createObject( getNative( this.getHandle(), index ) );
    }

    private native long getNative( long handle, int index );

    @Override
    public SignatureField remove( int index ) {
        throw new UnsupportedOperationException( "Method 'remove' is not supported by this class." );
    }

    @Override
    public SignatureField set( int index, SignatureField newValue ) {
        throw new UnsupportedOperationException( "Method 'set' is not supported by this class." );
    }


    /** Gets the size of the list.
     * @see java.util.Collection#size()
     */
    @Override
    public int size() {
        int size = sizeNative( this.getHandle() );
        // -1 is the failure marker from the native size call; any other value is returned as the
        // count.
        if ( size == -1 ) {
            this.throwLastRuntimeException(false); // An exception is thrown only if we are unsuccessful.
        }
        return size;
    }
    
    private native int sizeNative( long handle );


    protected SignatureField createObject( long handle ) {
        // A zero handle means the native lookup failed.
        if ( handle == 0 ) {
            this.throwLastRuntimeException(false);
        }
        // SignatureField.createDynamicObject maps type codes 1, 4, 5 and 6 to subclasses and
        // returns null for any other code.
        return SignatureField.createDynamicObject( handle );
    }
}
