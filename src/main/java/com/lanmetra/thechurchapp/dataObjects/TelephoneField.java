/*
 * A HandlerField that also carries a phone number. copy and copyTo build on the base copy, so the
 * number is copied along with the handler data.
 */
package com.lanmetra.thechurchapp.dataObjects;

public class TelephoneField extends HandlerField {
    //region Variables

    public String number;

    //endregion

    //region Methods

    @Override
    public TelephoneField copy() {
        TelephoneField field = new TelephoneField();
        copyTo(field);

        return field;
    }

    protected void copyTo(TelephoneField field) {
        // The base values are copied first, then the number is set.
        super.copyTo(field);
        field.number = number;
    }

    @Override
    public String toString() {
        String output = String.format("%s Number: %s", super.toString(), number);

        return output;
    }

    //endregion
}
