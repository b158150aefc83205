/*
 * Handler field that carries a phone number. copy builds a new instance, and copyTo fills in the
 * parent's fields first and then the number.
 */
package com.lanmetra.thechurchapp;

public class TelephoneField extends HandlerField {
    
    public String number;
    
    public TelephoneField copy() {
        TelephoneField copy = new TelephoneField();
        copyTo(copy);
        return copy;
    }
    
    @Override
    public String toString() {
        String parentString = super.toString();
        
        return String.format("%s Number: %s", parentString, number);
    }
    
    protected void copyTo(TelephoneField copy) {
        super.copyTo(copy);
        copy.number = this.number;
    }
}
