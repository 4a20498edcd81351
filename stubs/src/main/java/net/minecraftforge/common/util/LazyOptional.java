// Stand-in for Forge's LazyOptional (Forge is not available here): a lazily resolved capability value that can be invalidated.
package net.minecraftforge.common.util;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T resolved;
    private boolean valid = true;

    private LazyOptional(NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    public static <T> LazyOptional<T> empty() {
        return EMPTY.cast();
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public boolean isPresent() {
        return supplier != null && valid;
    }

    public T orElse(T other) {
        if (!isPresent()) {
            return other;
        }
        if (resolved == null) {
            resolved = supplier.get();
        }
        return resolved;
    }

    /**
     * Only the flag is cleared here, while Forge's invalidate also notifies listeners added with
     * addListener, which this stub lacks.
     */
    public void invalidate() {
        valid = false;
    }
}
