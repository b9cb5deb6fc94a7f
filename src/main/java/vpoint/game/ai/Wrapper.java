/*
 * Holds one mutable value so a method can pass results back through a parameter, like the chosen
 * move's coordinates.
 */
package vpoint.game.ai;

public class Wrapper<T>
{
    /**
     * Public and reassignable; the caller reads whatever the callee last stored, such as -1 when
     * no move was chosen.
     */
    public T value;

    public Wrapper(T value)
    {
        this.value = value;
    }
}
