// Stands in for the OGSA-DAI client toolkit's ActivityOutput, which both of its flavours name.
// getData is the GT3 flavour's; the 3.x flavour's members come as default methods, so each
// flavour's outputs implement only their own.
package uk.org.ogsadai.client.toolkit;

public interface ActivityOutput {
    default String getData() {
        return null;
    }

    default SingleActivityOutput[] getSingleActivityOutputs() {
        return null;
    }

    default DataValueIterator getDataValueIterator() {
        return null;
    }
}
