/*
 * Selects which MlProjects getMlProjects lists, by their validity: all, invalid or valid.
 */
package org.brarimex.editor.project.manager.services;

public enum MlProjectsValidity {
  ALL, INVALID, VALID;
}
