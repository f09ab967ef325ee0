import { twice } from "./util";

console.log(twice(21));
