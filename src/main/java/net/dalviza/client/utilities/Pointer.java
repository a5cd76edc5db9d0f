/*
 * Mutable holders that let a method hand a changed value back through an argument: the caller
 * passes the holder, the callee assigns value, and the caller reads it afterwards. Pointer<T>
 * covers object types, and each nested class holds one primitive type directly, which avoids
 * boxing.
 */
package net.dalviza.client.utilities;

/**
 * Pointer - Simulates the referencing of pass by reference in other languages like C# and C++.
 */
public class Pointer<T> {

    /**
     * Public so that callees can assign it directly; getValue only reads it.
     */
    public T value;

    public Pointer(T value){
        this.value = value;
    }

    /**
     * Starts with value null.
     */
    public Pointer(){
        this(null);
    }

    public T getValue(){
        return this.value;
    }

    /**
     * Does not depend on the outer type parameter; each nested holder is static and has no
     * no-argument constructor, so an initial value must be given.
     */
    public static class BooleanPointer{
        public boolean value;
        public BooleanPointer(boolean value){
            this.value = value;
        }
        public boolean getValue(){
            return this.value;
        }
    }

    public static class BytePointer{
        public byte value;
        public BytePointer(byte value){
            this.value = value;
        }
        public byte getValue(){
            return this.value;
        }
    }

    public static class CharPointer{
        public char value;
        public CharPointer(char value){
            this.value = value;
        }
        public char getValue(){
            return this.value;
        }

    }

    public static class FloatPointer{
        public float value;
        public FloatPointer(float value){
            this.value = value;
        }
        public float getValue(){
            return this.value;
        }
    }

    public static class DoublePointer{
        public double value;
        public DoublePointer(double value){
            this.value = value;
        }
        public double getValue(){
            return this.value;
        }
    }

    public static class LongPointer{
        public long value;
        public LongPointer(long value){
            this.value = value;
        }
        public long getValue(){
            return this.value;
        }
    }

    public static class IntPointer{
        public int value;
        public IntPointer(int value){
            this.value = value;
        }
        public int getValue(){
            return this.value;
        }
    }

}
