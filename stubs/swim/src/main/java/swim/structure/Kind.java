// Stand-in for the Swim runtime's @Kind: marks a class's form.
package swim.structure;

public @interface Kind {
}
