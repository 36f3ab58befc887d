/*
 * Mutable holder of a person's name, department and institute, any of which may be null. clone
 * copies all three fields into a new instance, and equals and hashCode compare the same three
 * fields, so a clone equals its source until either one is changed.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;

import java.util.Objects;

/**
 * A person who described, validated or referred a recording, with the department and institute
 * the person works for.
 */
public class ResponsiblePerson implements ICloneable {

    private String name;
    private String department;
    private String institute;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(final String department) {
        this.department = department;
    }

    public String getInstitute() {
        return institute;
    }

    public void setInstitute(final String institute) {
        this.institute = institute;
    }

    @Override
    public ResponsiblePerson clone() {
        // The copy is built through the constructor rather than Object.clone; the fields are
        // immutable Strings, so sharing them is enough.
        final ResponsiblePerson copy = new ResponsiblePerson();
        copy.name = name;
        copy.department = department;
        copy.institute = institute;
        return copy;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain ResponsiblePerson.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ResponsiblePerson other = (ResponsiblePerson) obj;
        return Objects.equals(name, other.name) && Objects.equals(department, other.department)
                && Objects.equals(institute, other.institute);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal persons get equal hashes; a null
        // field adds 0 to the hash.
        return Objects.hash(name, department, institute);
    }
}
