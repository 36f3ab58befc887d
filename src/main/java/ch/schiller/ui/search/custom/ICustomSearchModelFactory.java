package ch.schiller.ui.search.custom;

/**
 * A functional interface, which is used to create instances of {@link CustomSearchModel}s.
 *
 * @param <Model>   type of the {@link CustomSearchModel} implementation, which gets created by this factory
 *
 * @see CustomSearchModel
 */
@FunctionalInterface
public interface ICustomSearchModelFactory<Model extends CustomSearchModel>
{
    /**
     * Creates an instance of a {@link CustomSearchModel}.
     *
     * @return a new {@link CustomSearchModel} instance
     */
    Model create();
}
